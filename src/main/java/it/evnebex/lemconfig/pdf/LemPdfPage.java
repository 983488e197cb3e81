/*
 * Writes device configuration reports to a PDF file using the iText (com.lowagie) table API. Each
 * static method stands alone and follows the same steps: bind a PdfWriter to the target file, open
 * the Document, build every table in memory from the device model's getters, add them in a fixed
 * order, then close the document. Tables are nested, so a cell often holds a small label/value
 * PdfPTable. Row layout depends only on how many cells are added, which is why every optional
 * branch still adds a placeholder cell to keep the columns aligned. LED images loaded from the app
 * assets show power-supply or enabled states inside table cells.
 */
package it.evnebex.lemconfig.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.EncoderSetting;
import it.evnebex.lemconfig.model.Filter;
import it.evnebex.lemconfig.model.ImageModulator;
import it.evnebex.lemconfig.model.Input;
import it.evnebex.lemconfig.model.InputDSP;
import it.evnebex.lemconfig.model.InputSettingSatIf;
import it.evnebex.lemconfig.model.LemDeviceDSP;
import it.evnebex.lemconfig.model.LemDeviceFilter;
import it.evnebex.lemconfig.model.LemDeviceIfSat;
import it.evnebex.lemconfig.model.LemDeviceModulator;
import it.evnebex.lemconfig.model.OutputSatIf;
import it.evnebex.lemconfig.model.SatIfSlot;
import it.evnebex.lemconfig.model.SettingModulator;
import it.evnebex.lemconfig.model.TerIfSlot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Builds the PDF reports for four device types, one method per type. Each report has the same
 * layout: device name centred, a header block (customer, fitter, site, notes), device-specific
 * tables, and the generation date last. Each method catches every exception itself and shows a
 * toast that the PDF was not created, so callers get no error back.
 */
public class LemPdfPage {

    /**
     * Builds three tables from a filter device: the customer/fitter/site/notes header, a
     * five-column input panel, and a two-column grid of filters. It then writes them in that
     * order. The config and supply indices must be valid positions in their name lists, or the
     * resulting exception ends in the error toast.
     */
    public static void createFilterPdf ( LemDeviceFilter device, File file, Context context,
                                     String customer, String fitter, String site, String notes ) {

        PdfPTable table;
        PdfPTable filtersTable;
        PdfPTable panelTable;
        PdfPTable inputStatsTable;
        PdfPTable attTable;

        PdfPCell emptyCell;


        // rotate() swaps the A4 width and height to give a landscape page. The four 50s are the
        // left, right, top and bottom margins in points.
        Document mDoc = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);

        try {
            // The writer must be bound before open() and before any add(). Opening a
            // FileOutputStream on the path truncates any existing file there.
            PdfWriter.getInstance(mDoc, new FileOutputStream(file.getPath()));


            mDoc.open();

            // One placeholder cell with a white border is reused wherever a branch has nothing to
            // show, so blank slots draw no visible lines but still fill a column.
            emptyCell = new PdfPCell();       //Empty cell
            emptyCell.setBorderColor(Color.WHITE);

            // These are relative widths for each label/value header table. The label takes
            // 125/400, about 31%, of the width and the value takes the remaining 69%.
            int widths[] = {125, 275};


            // The outer header table is two columns at full page width, and each of its cells
            // holds one of the nested label/value tables built below.
            table = new PdfPTable(2);       //Tabella per informazioni: azienda, comp, sito, note
            table.getDefaultCell().setBorderColor(Color.WHITE);
            table.setWidthPercentage(100);

            PdfPTable customerTable = new PdfPTable(2); //Tabella azienda
            customerTable.getDefaultCell().setBorderColor(Color.WHITE);
            customerTable.setWidths(widths);
            customerTable.addCell(context.getString(R.string.dialog_pdf_customer));
            customerTable.addCell(new PdfPCell(new Paragraph(customer)));

            PdfPTable fitterTable = new PdfPTable(2); //Tabella comp
            fitterTable.getDefaultCell().setBorderColor(Color.WHITE);
            fitterTable.setWidths(widths);
            fitterTable.addCell(context.getString(R.string.dialog_pdf_fitter));
            fitterTable.addCell(new PdfPCell(new Paragraph(fitter)));

            PdfPTable siteTable = new PdfPTable(2); //Tabella sito
            siteTable.getDefaultCell().setBorderColor(Color.WHITE);
            siteTable.setWidths(widths);
            siteTable.addCell(context.getString(R.string.dialog_pdf_site));
            siteTable.addCell(new PdfPCell(new Paragraph(site)));

            PdfPTable notesTable = new PdfPTable(2); //Tabella notes
            notesTable.getDefaultCell().setBorderColor(Color.WHITE);
            notesTable.setWidths(widths);
            notesTable.addCell(context.getString(R.string.dialog_pdf_notes));
            notesTable.addCell(new PdfPCell(new Paragraph(notes)));

            PdfPCell noteAddCell = new PdfPCell(notesTable);
            // The row span of 3 matches the three tables customerTable, fitterTable and siteTable,
            // so the notes box runs down the whole right column.
            noteAddCell.setRowspan(3);
            noteAddCell.setBorderColor(Color.WHITE);

            // The add order sets the layout. customerTable and the notes cell fill row 1. The notes
            // cell then occupies the right column of rows 2 and 3, so fitterTable and siteTable land
            // in the left column below customerTable.
            table.addCell(customerTable);
            table.addCell(noteAddCell);
            table.addCell(fitterTable);
            table.addCell(siteTable);


            // Every panel row must receive exactly five columns' worth of cells, counting
            // colspans. Row 1 is config, supply, and the input-status block spanning three
            // columns.
            panelTable = new PdfPTable(5);       //Tabella per informazioni patch panel ingressi
            panelTable.setWidthPercentage(100);
            panelTable.getDefaultCell().setBorderColor(Color.WHITE);
            panelTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            panelTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            // Copying the top list before addAll leaves the device's own list untouched. inList
            // holds the top inputs followed by the bottom inputs.
            ArrayList<Input> inList = new ArrayList<>(device.getInputListTop());
            ArrayList<Integer> indexList = new ArrayList<>();

            inList.addAll(device.getInputListBottom());

            // indexOf returns the first element equal to a probe Input built from the name, or -1
            // when none matches. The positions in indexList are fixed: 0 to 3 for U1 to U4, 4 for
            // BI+FM, 5 for BIII and 6 for AUX. The row-building loops below rely on these
            // positions.
            indexList.add((inList.indexOf(new Input("U1"))));
            indexList.add((inList.indexOf(new Input("U2"))));
            indexList.add((inList.indexOf(new Input("U3"))));
            indexList.add((inList.indexOf(new Input("U4"))));
            indexList.add((inList.indexOf(new Input("BI+FM"))));
            indexList.add((inList.indexOf(new Input("BIII"))));
            indexList.add((inList.indexOf(new Input("AUX"))));

            // The panel's first cell shows the config name at the device's current config index,
            // or a placeholder when the device has no config list.
            if(device.thereAreDeviceConfig()) {
                PdfPTable cfgTable = new PdfPTable(2);
                cfgTable.getDefaultCell().setBorderColor(Color.WHITE);
                cfgTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                cfgTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                cfgTable.addCell("CONFIG");

                PdfPCell cfgCtrl = new PdfPCell(new Phrase(device.getDeviceConfigNameList().get(device.getCurrentDeviceConfigIndex())));
                cfgCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                cfgCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cfgTable.addCell(cfgCtrl);

                panelTable.addCell(cfgTable);
            } else panelTable.addCell(emptyCell);

            // The panel's second cell does the same for the supply name, chosen by the current
            // supply index.
            if(device.thereAreDeviceSupply()){
                PdfPTable suppTable = new PdfPTable(2);
                suppTable.getDefaultCell().setBorderColor(Color.WHITE);
                suppTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                suppTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                suppTable.addCell(new Phrase(context.getString(R.string.supply_cell)));

                PdfPCell supCtrl = new PdfPCell(new Phrase(device.getDeviceSupplyNameList().get(device.getCurrentDeviceSupplyIndex())));
                supCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                supCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                suppTable.addCell(supCtrl);


                panelTable.addCell(suppTable);
            } else panelTable.addCell(emptyCell);

            // The eight columns are the seven named inputs plus SAT. The first pass below fills a
            // row of names and the second a row of LEDs, so each pass must add exactly eight
            // cells.
            inputStatsTable = new PdfPTable(4*2);       //Tabella stato alimentazione ingressi
            inputStatsTable.getDefaultCell().setBorderColor(Color.WHITE);
            inputStatsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            inputStatsTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            // A name is printed only when the input was found and supports power supply. Any other
            // case adds a placeholder so the LED row lines up under it.
            for(int i=0; i<indexList.size(); i++){
                if(indexList.get(i) > -1){
                    if(inList.get(indexList.get(i)).isPowerSupplySupport()) {
                        inputStatsTable.addCell(inList.get(indexList.get(i)).getName());
                    } else inputStatsTable.addCell(emptyCell);
                } else inputStatsTable.addCell(emptyCell);
            }
            if(device.getSat() != null){
                if(device.getSat().isPowerSupplySupport()) inputStatsTable.addCell("SAT");
                else inputStatsTable.addCell(emptyCell);
            } else inputStatsTable.addCell(emptyCell);


            Image onImg = null;
            Image offImg = null;

            // The asset is decoded to a Bitmap and re-encoded as PNG bytes that iText's Image can
            // read. PNG is lossless, so the quality value 100 has no effect. On an IOException the
            // image stays null.
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_off.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                offImg = Image.getInstance(stream.toByteArray());

            } catch (IOException e) {

            }

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_on.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                onImg = Image.getInstance(stream.toByteArray());

            } catch (IOException e) {

            }

            // Both LED images are reduced to 40% of their native size.
            onImg.scalePercent(40);
            offImg.scalePercent(40);

            // Passing false keeps the image at its scaled size instead of stretching it to fit the
            // cell.
            PdfPCell onCell = new PdfPCell(onImg, false);
            onCell.setBorderColor(Color.WHITE);
            PdfPCell offCell = new PdfPCell(offImg, false);
            offCell.setBorderColor(Color.WHITE);

            offCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            offCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            onCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            onCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            // The LED row uses the same order and the same conditions as the names row, so each
            // on/off LED sits directly under its input name.
            for(int i=0; i<indexList.size(); i++){
                if(indexList.get(i) > -1){
                    if(inList.get(indexList.get(i)).isPowerSupplySupport()) {
                        if(inList.get(indexList.get(i)).getPowerSupplyState()) {
                            inputStatsTable.addCell(onCell);
                        } else inputStatsTable.addCell(offCell);
                    } else inputStatsTable.addCell(emptyCell);
                } else inputStatsTable.addCell(emptyCell);
            }
            if(device.getSat() != null){
                if(device.getSat().isPowerSupplySupport()){
                    if(device.getSat().getPowerSupplyState()) inputStatsTable.addCell(onCell);
                    else inputStatsTable.addCell(offCell);
                } else inputStatsTable.addCell(emptyCell);
            } else inputStatsTable.addCell(emptyCell);


            // The status table goes into one cell spanning three columns, so row 1 totals 1 + 1 +
            // 3 = 5 cells.
            PdfPCell inputStatsCell = new PdfPCell(inputStatsTable);
            inputStatsCell.setColspan(3);
            inputStatsCell.setBorderColor(Color.WHITE);

            panelTable.addCell(inputStatsCell);




            // Panel row 2 holds ATT for positions 0 to 3 (U1 to U4) and is completed by the SAT
            // cell below it, for five cells. Attenuation is printed negated, so a stored 12
            // becomes "-12 dB".
            for(int i=0; i<4; i++){
                if(indexList.get(i) > -1){
                    attTable = new PdfPTable(2);
                    attTable.getDefaultCell().setBorderColor(Color.WHITE);
                    attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell("ATT "+inList.get(indexList.get(i)).getName());

                    PdfPCell attCtrl;

                    attCtrl = new PdfPCell(new Phrase(inList.get(indexList.get(i)).getAttenuation()*-1+" dB"));
                    // The cell background is the input's own colour integer, so these cells match
                    // the input colours used elsewhere in the report.
                    attCtrl.setBackgroundColor(new Color(inList.get(indexList.get(i)).getColor()));
                    attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                    attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell(attCtrl);


                    panelTable.addCell(attTable);
                } else panelTable.addCell(emptyCell);
            }

            if(device.getSat() != null) {
                attTable = new PdfPTable(2);
                attTable.getDefaultCell().setBorderColor(Color.WHITE);
                attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell("ATT SAT");

                PdfPCell attCtrl;

                attCtrl = new PdfPCell(new Phrase(device.getSat().getAttenuation()*-1 + " dB"));
                attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell(attCtrl);

                panelTable.addCell(attTable);
            } else panelTable.addCell(emptyCell);

            // Panel row 3 is positions 4 and 5 (BI+FM, BIII), then the intersection, then AUX at
            // position 6, then the SAT band, for five cells.
            for(int i=4; i<6; i++){
                if(indexList.get(i) > -1){
                    attTable = new PdfPTable(2);
                    attTable.getDefaultCell().setBorderColor(Color.WHITE);
                    attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell("ATT "+inList.get(indexList.get(i)).getName());

                    PdfPCell attCtrl;

                    attCtrl = new PdfPCell(new Phrase(inList.get(indexList.get(i)).getAttenuation()*-1+" dB"));
                    attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                    attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell(attCtrl);

                    panelTable.addCell(attTable);
                } else panelTable.addCell(emptyCell);
            }

            if(device.getIntersection() != null) {
                attTable = new PdfPTable(2);
                attTable.getDefaultCell().setBorderColor(Color.WHITE);
                attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell("ATT INTERST");

                PdfPCell attCtrl;

                attCtrl = new PdfPCell(new Phrase(device.getIntersection().getAttenuation()*-1 + " dB"));
                attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell(attCtrl);

                panelTable.addCell(attTable);
            } else panelTable.addCell(emptyCell);


            for(int i=6; i<7; i++){
                if(indexList.get(i) > -1){
                    attTable = new PdfPTable(2);
                    attTable.getDefaultCell().setBorderColor(Color.WHITE);
                    attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell("ATT "+inList.get(indexList.get(i)).getName());

                    PdfPCell attCtrl;

                    attCtrl = new PdfPCell(new Phrase(inList.get(indexList.get(i)).getAttenuation()*-1+" dB"));
                    attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                    attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    attTable.addCell(attCtrl);

                    panelTable.addCell(attTable);
                } else panelTable.addCell(emptyCell);
            }


            if(device.getSat() != null) {
                attTable = new PdfPTable(2);
                attTable.getDefaultCell().setBorderColor(Color.WHITE);
                attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell("CFG SAT");

                PdfPCell attCtrl;

                //Recupero la banda SAT in uso
                String[] bandaUsata = device.getSat().getBandList().get(device.getSat().getCurrentSatBandIndex()).split(" - ");

                attCtrl = new PdfPCell(new Phrase(bandaUsata[0]));
                attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell(attCtrl);
                panelTable.addCell(attTable);
            } else panelTable.addCell(emptyCell);


            // Panel row 4: LEVEL or a blank, then LTE BW and three empty cells, or four empty
            // cells without LTE, five cells in all.
            if(device.getLevelAdjust() != null) {
                // LEVEL prints the stored level as-is with a dBuV unit, with no negation, unlike
                // the attenuation cells.
                attTable = new PdfPTable(2);
                attTable.getDefaultCell().setBorderColor(Color.WHITE);
                attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell("LEVEL");

                PdfPCell attCtrl;
                attCtrl = new PdfPCell(new Phrase(device.getLevelAdjust().getLevel() + " dBuV"));
                attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell(attCtrl);

                panelTable.addCell(attTable);
            } else panelTable.addCell(emptyCell);

            if(device.getLTEAdjust() != null) {
                attTable = new PdfPTable(2);
                attTable.getDefaultCell().setBorderColor(Color.WHITE);
                attTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                attTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell("LTE BW");

                PdfPCell attCtrl;
                String LTEstring = "0G";

                // LTE codes 0, 1 and 2 map to their labels. Any other code keeps the initial "0G".
                switch(device.getLTEAdjust().getLTE()){
                    case 0: LTEstring = "0G"; break;
                    case 1: LTEstring = "4G"; break;
                    case 2: LTEstring = "5G"; break;
                    default: break;
                }
                attCtrl = new PdfPCell(new Phrase(LTEstring));
                attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attTable.addCell(attCtrl);

                panelTable.addCell(attTable);

                // Three placeholders after the LTE cell bring row 4 to five cells, matching the
                // four placeholders used when there is no LTE adjust.
                for(int i=0; i<3; i++) panelTable.addCell(emptyCell);
            } else for(int i=0; i<4; i++) panelTable.addCell(emptyCell);




            //SEZIONE PER LA TABELLA CONTENENTE I SINGOLI FILTRI
            filtersTable = new PdfPTable(2);
            // The filters grid is two columns at full width, and each cell holds one filter's own
            // four-column row.
            filtersTable.setWidthPercentage(100);
            filtersTable.getDefaultCell().setBorderColor(Color.WHITE);
            filtersTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            filtersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            // filterSize bounds the indices the loop may read, so any computed index at or above
            // it gets a placeholder.
            int filterSize = device.getFilterList().size();

            ArrayList<Filter> localFilterList = device.getFilterList();

            int column = 0;
            int rightCount = 0;
            int leftCount = 0;

            //Alterna colonna sinistra (filtri 0-4) e colonna destra (filtri 5-9)
            for(int i = 0; i < 10; i++) {
                // column toggles between 0 and 1, so the ten passes take indices 0, 5, 1, 6, 2, 7,
                // 3, 8, 4, 9. In two columns this makes the rows (0,5), (1,6) and so on. Only the
                // first ten filters are ever printed. With seven filters, indices 7, 8 and 9
                // become placeholders, leaving the right side of the last three rows blank.
                int filterIndex;

                if(column == 0){
                    filterIndex = leftCount;
                    leftCount++;
                    column++;
                } else {
                    filterIndex = rightCount+5;
                    rightCount++;
                    column--;
                }

                // Logs each computed filter index in visit order.
                Log.d("PDF", filterIndex + "");

                if(filterIndex < filterSize){
                    // Each filter row has four columns: name, channel range, attenuation and a
                    // trailing blank cell.
                    PdfPTable filtTable = new PdfPTable(4);
                    filtTable.setWidthPercentage(100);
                    filtTable.getDefaultCell().setBorderColor(Color.WHITE);
                    filtTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                    filtTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                    filtTable.addCell(localFilterList.get(filterIndex).getName());


                    PdfPCell chCtrl;
                    PdfPCell attCtrl;

                    String valueLabel = "OFF";

                    // When the channel state is on, the label is "start-stop", so start 21 and
                    // stop 24 give "21-24". Otherwise it stays "OFF".
                    if(localFilterList.get(filterIndex).getStateChannel()) valueLabel = localFilterList.get(filterIndex).getStartChannel() + "-" + localFilterList.get(filterIndex).getStopChannel();

                    chCtrl = new PdfPCell(new Phrase(valueLabel));
                    chCtrl.setBackgroundColor(new Color(localFilterList.get(filterIndex).getColor()));
                    chCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                    chCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    filtTable.addCell(chCtrl);


                    valueLabel = "OFF";

                    // The label is reset to "OFF" first so the channel text cannot leak into this
                    // cell. When attenuation is on, the value is printed negated with dB.
                    if(localFilterList.get(filterIndex).getStateAttenuation()) valueLabel = localFilterList.get(filterIndex).getAttenuation()*-1 + " dB";

                    attCtrl = new PdfPCell(new Phrase(valueLabel));
                    attCtrl.setBackgroundColor(new Color(localFilterList.get(filterIndex).getColor()));
                    attCtrl.setHorizontalAlignment(Element.ALIGN_CENTER);
                    attCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    filtTable.addCell(attCtrl);


                    filtTable.addCell(new PdfPCell());

                    filtersTable.addCell(filtTable);

                } else filtersTable.addCell(emptyCell);

            }



            // From here the add order is the page order: name, data header, header table, config
            // header, panel, filters header, filters, date.
            Paragraph nameParagraph = new Paragraph(device.getName());
            nameParagraph.setAlignment(Paragraph.ALIGN_CENTER);

            mDoc.add(nameParagraph);
            mDoc.add(new Paragraph(context.getString(R.string.data_header)));
            mDoc.add(new Paragraph("\r\n"));
            mDoc.add(table);
            mDoc.add(new Paragraph("\r\n"));
            mDoc.add(new Paragraph(context.getString(R.string.cfg_header)));
            mDoc.add(new Paragraph("\r\n"));
            mDoc.add(panelTable);
            mDoc.add(new Paragraph("\r\n"));


            mDoc.add(new Paragraph(context.getString(R.string.filters_header)));
            mDoc.add(new Paragraph("\r\n"));
            mDoc.add(filtersTable);             //Inserisco la tabella coi filtri
            mDoc.add(new Paragraph("\r\n"));


            // The date is the generation time formatted as day/month/year.
            CharSequence date = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            mDoc.add(new Paragraph(date.toString()));

            // close() finishes and flushes the PDF, so it must follow every add().
            mDoc.close();

        } catch (Exception e) {
            Toast.makeText(context, R.string.error_pdf, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Builds the header table, one two-row table per image, an encoder row and a four-row
     * modulator table, then writes them in that order. Every stored index must be valid for the
     * array or list it reads from.
     */
    public static void createModulatorPdf (LemDeviceModulator device, File file, Context context,
                                           String customer, String fitter, String site, String notes){


        PdfPTable modTable = null;
        PdfPTable table = null;
        PdfPTable imgTable = null;
        PdfPTable encTable = null;
        PdfPCell emptyCell = null;

        // Image tables are collected here because the header must be added to the document before
        // them.
        ArrayList<PdfPTable> tableArray = new ArrayList<>();

        Document mDoc = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);   //Initialize the pdf with A4 paper set and 50 pixel of margins

        ImageModulator img;

        try {
            PdfWriter.getInstance(mDoc, new FileOutputStream(file.getPath()));

            mDoc.open();


            emptyCell = new PdfPCell();       //Empty cell
            emptyCell.setBorderColor(Color.WHITE);

            int widths[] = {125, 275};


            table = new PdfPTable(2);       //Tabella per informazioni: azienda, comp, sito, note
            table.getDefaultCell().setBorderColor(Color.WHITE);
            table.setWidthPercentage(100);

            PdfPTable customerTable = new PdfPTable(2); //Tabella azienda
            customerTable.getDefaultCell().setBorderColor(Color.WHITE);
            customerTable.setWidths(widths);
            customerTable.addCell(context.getString(R.string.dialog_pdf_customer));
            customerTable.addCell(new PdfPCell(new Paragraph(customer)));

            PdfPTable fitterTable = new PdfPTable(2); //Tabella comp
            fitterTable.getDefaultCell().setBorderColor(Color.WHITE);
            fitterTable.setWidths(widths);
            fitterTable.addCell(context.getString(R.string.dialog_pdf_fitter));
            fitterTable.addCell(new PdfPCell(new Paragraph(fitter)));

            PdfPTable siteTable = new PdfPTable(2); //Tabella sito
            siteTable.getDefaultCell().setBorderColor(Color.WHITE);
            siteTable.setWidths(widths);
            siteTable.addCell(context.getString(R.string.dialog_pdf_site));
            siteTable.addCell(new PdfPCell(new Paragraph(site)));

            PdfPTable notesTable = new PdfPTable(2); //Tabella notes
            notesTable.getDefaultCell().setBorderColor(Color.WHITE);
            notesTable.setWidths(widths);
            notesTable.addCell(context.getString(R.string.dialog_pdf_notes));
            notesTable.addCell(new PdfPCell(new Paragraph(notes)));

            PdfPCell noteAddCell = new PdfPCell(notesTable);
            noteAddCell.setRowspan(3);
            noteAddCell.setBorderColor(Color.WHITE);

            table.addCell(customerTable);
            table.addCell(noteAddCell);
            table.addCell(fitterTable);
            table.addCell(siteTable);


            // The image list is read afresh on every pass and each image gets its own four-column
            // table.
            for (int i = 0; i < device.getImageModList().size(); i++) {

                img = device.getImageModList().get(i);

                imgTable = new PdfPTable(4);
                imgTable.setWidthPercentage(100);
                imgTable.getDefaultCell().setBorderColor(Color.WHITE);
                imgTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                imgTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                // Source, framerate and the other choices are stored as indices into static label
                // arrays on ImageModulator, and the printed text is the array entry.
                imgTable.addCell(context.getString(R.string.source) + ": " + ImageModulator.SOURCE_ARRAY[img.getCurrentSourceIndex()]);
                imgTable.addCell(context.getString(R.string.framerate) + ": " + ImageModulator.FRAMERATE_ARRAY[img.getCurrentFramerateIndex()]);
                // Which bitrate list is used depends on the audio mode. The audio index equal to
                // AUDIO_POSITION_CHANGE_BR selects the single list, and any other selects the all
                // list. The same bitrate index is used in either.
                if(img.getCurrentAudioIndex() == ImageModulator.AUDIO_POSITION_CHANGE_BR) {
                    imgTable.addCell(context.getString(R.string.audio_br) + ": " + ImageModulator.AUDIO_BR_SINGLE_ARRAY.get(img.getCurrentAudioBrIndex()));
                }else{
                    imgTable.addCell(context.getString(R.string.audio_br) + ": " + ImageModulator.AUDIO_BR_ALL_ARRAY.get(img.getCurrentAudioBrIndex()));
                }
                // These eight cells in four columns make exactly two full rows per image.
                imgTable.addCell(context.getString(R.string.name) + ": " + img.getNameString());
                imgTable.addCell(context.getString(R.string.aspect_ratio) + ": " + ImageModulator.ASPECT_RATIO_ARRAY[img.getCurrentAspectRationIndex()]);
                imgTable.addCell(context.getString(R.string.audio) + ": " + ImageModulator.AUDIO_ARRAY[img.getCurrentAudioIndex()]);
                imgTable.addCell(context.getString(R.string.lcn) + ": " + img.getLcnValue());
                imgTable.addCell(context.getString(R.string.sid) + ": " + img.getSidValue());

                tableArray.add(imgTable);

            }

                // The encoder table is one row: bitrate and resolution plus two placeholders to
                // complete the four columns.
                encTable = new PdfPTable(4);
                encTable.setWidthPercentage(100);
                encTable.getDefaultCell().setBorderColor(Color.WHITE);
                encTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                encTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                encTable.addCell(context.getString(R.string.bitrate) + ": " + EncoderSetting.BITRATE_ARRAY[device.getmEncSet().getCurrentBitrateIndex()]);
                encTable.addCell(context.getString(R.string.resolution) + ": " + EncoderSetting.RESOLUTION_ARRAY[device.getmEncSet().getCurrentResolutionIndex()]);
                encTable.addCell(emptyCell);
                encTable.addCell(emptyCell);



                // The modulator table gets thirteen values plus three placeholders, 16 cells,
                // which make four full rows of four.
                modTable = new PdfPTable(4);
                modTable.setWidthPercentage(100);
                modTable.getDefaultCell().setBorderColor(Color.WHITE);
                modTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                modTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                modTable.addCell(context.getString(R.string.standard) + ": " + SettingModulator.STANDARD_ARRAY[device.getmSetMod().getCurrentStandard()]);
                modTable.addCell(context.getString(R.string.ch_button) + ": " + device.getmSetMod().getChArray().get(device.getmSetMod().getCurrentChIndex()).toString());
                // The attenuation list entry is negated for display, so an entry of 5 prints "-5
                // dB".
                modTable.addCell(context.getString(R.string.attenuation) + ": " + (SettingModulator.ATTENUATION_ARRAY.get(device.getmSetMod().getCurrentAttenuationIndex()) * -1) + " dB");
                modTable.addCell(context.getString(R.string.carriers) + ": " + SettingModulator.CARRIERS_ARRAY[device.getmSetMod().getCurrentCarriersIndex()]);
                modTable.addCell(context.getString(R.string.constellation) + ": " + device.getmSetMod().getConstellationArray().get(device.getmSetMod().getCurrentConstellationIndex()));
                modTable.addCell(context.getString(R.string.fec) + ": " + SettingModulator.FEC_ARRAY[device.getmSetMod().getCurrentFecIndex()]);
                modTable.addCell(context.getString(R.string.guard_interval) + ": " + SettingModulator.GUARD_INTERVAL_ARRAY[device.getmSetMod().getCurrentGuardIntervalIndex()]);
                // The band label gets a MHz unit appended. The TSID, ONID, NID and name lines that
                // follow come from the network settings object, not the modulator settings.
                modTable.addCell(context.getString(R.string.band_button) + ": " + SettingModulator.BAND_ARRAY[device.getmSetMod().getCurrentBandIndex()] + " MHz");
                modTable.addCell(context.getString(R.string.tsid_button) + ": " + device.getmNetMod().getCurrentTSID());
                modTable.addCell(context.getString(R.string.onid_button) + ": " + device.getmNetMod().getCurrentONID());
                modTable.addCell(context.getString(R.string.nid_button) + ": " + device.getmNetMod().getCurrentNID());
                modTable.addCell(context.getString(R.string.network_name) + ": " + device.getmNetMod().getCurrentNetName());

                // The country is stored as a radio-button id. FR, UK, AU and FI are mapped; any
                // other id prints "IT".
                String countryCode = "IT";

                switch(device.getmNetMod().getCurrentCountry()){
                    case R.id.radioFR: countryCode="FR"; break;
                    case R.id.radioUK: countryCode="UK"; break;
                    case R.id.radioAU: countryCode="AU"; break;
                    case R.id.radioFI: countryCode="FI"; break;
                    default: break;
                }
                modTable.addCell(context.getString(R.string.country) + ": " + countryCode);

                // These three placeholders complete the fourth row after the country cell.
                modTable.addCell(emptyCell);
                modTable.addCell(emptyCell);
                modTable.addCell(emptyCell);




            Paragraph nameParagraph = new Paragraph(device.getName());
            nameParagraph.setAlignment(Paragraph.ALIGN_CENTER);

            mDoc.add(nameParagraph);
            mDoc.add(new Paragraph(context.getString(R.string.data_header)));
            mDoc.add(new Paragraph("\r\n"));
            mDoc.add(table);

            mDoc.add(new Paragraph("\r\n"));


            // Each image table is followed by a blank paragraph as a spacer.
            for(int i=0; i<tableArray.size(); i++){
                mDoc.add(tableArray.get(i));
                mDoc.add(new Paragraph("\r\n"));
            }

            // The encoder and modulator tables are added back to back with no spacer, so they read
            // as one block.
            mDoc.add(encTable); //Tabella encoder

            mDoc.add(modTable); //Tabella modulatore

            mDoc.add(new Paragraph("\r\n"));


            CharSequence date = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            mDoc.add(new Paragraph(date.toString()));

            mDoc.close();

        } catch (Exception e) {
            Toast.makeText(context, R.string.error_pdf, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the header, a three-column parameter table for inputs and outputs, and a slot table,
     * on a portrait page. Slots refer to inputs and outputs by position in the device's lists.
     */
    public static void createSatIfPdf (LemDeviceIfSat device, File file, Context context,
                                       String customer, String fitter, String site, String notes){

        PdfPTable paramsTable;
        PdfPTable outTable;
        PdfPCell emptyCell;


        Document mDoc = new Document(PageSize.A4, 50, 50, 50, 50);

        try {
            PdfWriter.getInstance(mDoc, new FileOutputStream(file.getPath()));


            mDoc.open();

            // This placeholder keeps the default border, so the empty comment and transponder
            // cells in this report draw cell lines.
            emptyCell = new PdfPCell();

            int widths[] = {125, 275};


            PdfPTable table = new PdfPTable(2);       //Tabella per informazioni: azienda, comp, sito, note
            table.getDefaultCell().setBorderColor(Color.WHITE);
            table.setWidthPercentage(100);

            PdfPTable customerTable = new PdfPTable(2); //Tabella azienda
            customerTable.getDefaultCell().setBorderColor(Color.WHITE);
            customerTable.setWidths(widths);
            customerTable.addCell(context.getString(R.string.dialog_pdf_customer));
            customerTable.addCell(new PdfPCell(new Paragraph(customer)));

            PdfPTable fitterTable = new PdfPTable(2); //Tabella comp
            fitterTable.getDefaultCell().setBorderColor(Color.WHITE);
            fitterTable.setWidths(widths);
            fitterTable.addCell(context.getString(R.string.dialog_pdf_fitter));
            fitterTable.addCell(new PdfPCell(new Paragraph(fitter)));

            PdfPTable siteTable = new PdfPTable(2); //Tabella sito
            siteTable.getDefaultCell().setBorderColor(Color.WHITE);
            siteTable.setWidths(widths);
            siteTable.addCell(context.getString(R.string.dialog_pdf_site));
            siteTable.addCell(new PdfPCell(new Paragraph(site)));

            PdfPTable notesTable = new PdfPTable(2); //Tabella notes
            notesTable.getDefaultCell().setBorderColor(Color.WHITE);
            notesTable.setWidths(widths);
            notesTable.addCell(context.getString(R.string.dialog_pdf_notes));
            notesTable.addCell(new PdfPCell(new Paragraph(notes)));

            PdfPCell noteAddCell = new PdfPCell(notesTable);
            noteAddCell.setRowspan(3);
            noteAddCell.setBorderColor(Color.WHITE);

            table.addCell(customerTable);
            table.addCell(noteAddCell);
            table.addCell(fitterTable);
            table.addCell(siteTable);


            // The parameter table has three columns with relative widths 100:150:275. The first
            // row is its header.
            paramsTable = new PdfPTable(3);
            paramsTable.setWidthPercentage(100);
            int[] paramsWidth = new int[] {100,150,275};
            paramsTable.setWidths(paramsWidth);

            paramsTable.addCell("Params");
            paramsTable.addCell("Value");
            paramsTable.addCell("Comments");

            // Each input adds a row of name, mode text and an empty comment cell, read straight
            // from the device's public list field.
            for(InputSettingSatIf input : device.inputSatIfList){

                paramsTable.addCell(input.getName());

                StringBuilder builder = new StringBuilder();

                // The mode is stored as a radio-button id and mapped to a label. An id matching
                // none of the three adds no label.
                switch (input.getFirstSetId()){
                    case R.id.radioUniv:
                        builder.append("UNIV"); break;
                    case R.id.radioQuattro:
                        builder.append("QUATTRO"); break;
                    case R.id.radioWideBand:
                        builder.append("WB"); break;
                }

                // For every mode except wideband, the sub-setting from UNIV_SECOND_ARRAY is
                // appended in brackets, for example "UNIV (x)". An unmatched id yields only the
                // bracketed part.
                if(input.getFirstSetId() != R.id.radioWideBand) builder.append(" (").append(InputSettingSatIf.UNIV_SECOND_ARRAY[input.getSubUnivSetId()]).append(")");

                paramsTable.addCell(builder.toString());

                paramsTable.addCell(emptyCell);

            }


            for(OutputSatIf output : device.outputSatIfList){

                paramsTable.addCell(output.getName());

                // Each output prints negated attenuation and positive slope. Attenuation 6 with
                // slope 2 gives "-6dB (+2dB)".
                paramsTable.addCell(output.getAttenuationValue()*-1 + "dB (+" + output.getSlopeValue() + "dB)");

                paramsTable.addCell(emptyCell);

            }

            Image onImg = null;
            Image offImg = null;

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_off.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                offImg = Image.getInstance(stream.toByteArray());

            } catch (IOException e) {

            }

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_on.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                onImg = Image.getInstance(stream.toByteArray());

            } catch (IOException e) {

            }

            // The LEDs here are scaled to 30%, smaller than in the filter report.
            onImg.scalePercent(30);
            offImg.scalePercent(30);

            PdfPCell onCell = new PdfPCell(onImg, false);
            PdfPCell offCell = new PdfPCell(offImg, false);
            offCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            offCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            onCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            onCell.setVerticalAlignment(Element.ALIGN_MIDDLE);


            int numOfColumn = 9;
            // The OUT column appears only when the output count is not exactly 1, so an empty list
            // also counts as multi-output. Its width array has nine entries against eight, always
            // matching numOfColumn.
            boolean multiOut = (device.outputSatIfList.size() == 1) ? false : true;
            if(!multiOut) numOfColumn--;
            int[] widthCols;

            if(multiOut) widthCols = new int[]{30, 35, 80, 80, 80, 80, 50, 35, 100};
            else widthCols = new int[]{30, 35, 80, 80, 80, 80, 35, 100};


            outTable = new PdfPTable(numOfColumn);
            outTable.setWidthPercentage(100);
            outTable.setWidths(widthCols);

            // The header order must match the per-slot cell order below, including the conditional
            // OUT column.
            outTable.addCell("ID");
            outTable.addCell("IN");
            outTable.addCell("FREQ SAT [MHz]");
            outTable.addCell("FREQ IF [MHz]");
            outTable.addCell("BW [MHz]");
            outTable.addCell("FREQ OUT [MHz]");
            if(multiOut) outTable.addCell("OUT");
            outTable.addCell("ON");
            outTable.addCell("Transponder");

            for(SatIfSlot slot : device.slotList){

                outTable.addCell(slot.getName());

                // The slot's input id is used as a position in inputSatIfList. In the same way the
                // output id is a position in outputSatIfList further down.
                outTable.addCell(device.inputSatIfList.get(slot.getInputId()).getName());

                outTable.addCell(""+ slot.getFreqSat());

                outTable.addCell(""+ slot.getFreqIf());

                // The bandwidth text is the BW_ARRAY entry at the slot's bandwidth index.
                outTable.addCell(""+SatIfSlot.BW_ARRAY[slot.getBwId()]);

                outTable.addCell(""+slot.getFreqOut());

                if(multiOut) outTable.addCell(device.outputSatIfList.get(slot.getOutputId()).getName());

                // The ON column shows the on LED for enabled slots and the off LED otherwise.
                if(slot.isEnabled()) outTable.addCell(onCell);
                else outTable.addCell(offCell);

                // The transponder column is always left blank, which completes the row.
                outTable.addCell(emptyCell);
            }



            Paragraph nameParagraph = new Paragraph(device.getName());           //Scrive il nome del dispositivo
            nameParagraph.setAlignment(Paragraph.ALIGN_CENTER);

            mDoc.add(nameParagraph);


            mDoc.add(new Paragraph(context.getString(R.string.data_header)));      //Scrive l'header della tabella
            mDoc.add(new Paragraph("\r\n"));                  //Inserisce un paragrafo vuoto dopo l'header

            mDoc.add(table);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(paramsTable);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(outTable);

            mDoc.add(new Paragraph("\r\n"));


            CharSequence date = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            mDoc.add(new Paragraph(date.toString()));      //Inserisco la data di generazione del PDF

            mDoc.close();

        } catch (Exception e) {
            Toast.makeText(context, R.string.error_pdf, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the header, a supply row, a level/slope/LTE/threshold table, a four-column grid of
     * top inputs, a 32-column channel grid and a row of bottom inputs, then writes them in that
     * order.
     */
    public static void createDSPPdf ( LemDeviceDSP device, File file, Context context,
                                         String customer, String fitter, String site, String notes ){

        Document mDoc = new Document(PageSize.A4.rotate(), 50, 50, 25, 25);   //Initialize the pdf with A4 landscape, 50 side margins and 25 top/bottom margins

        Image onImg = null;
        Image offImg = null;

        try {
            PdfWriter.getInstance(mDoc, new FileOutputStream(file.getPath()));


            mDoc.open();

            PdfPCell emptyCell = new PdfPCell();       //Empty cell

            // Unlike the other methods, the images are scaled and centred here as they load. A
            // failed load leaves the image null, and the input cells below then simply omit it.
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_off.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                offImg = Image.getInstance(stream.toByteArray());
                offImg.scalePercent(30);
                offImg.setAlignment(Element.ALIGN_CENTER);

            } catch (IOException e) {
                offImg = null;
            }

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                InputStream is = context.getAssets().open("led_on.png");
                Bitmap img = BitmapFactory.decodeStream(is);
                is.close();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // onImg is assigned only after scaling and alignment succeed, so it is either null
                // or fully prepared.
                Image loadedImg = Image.getInstance(stream.toByteArray());
                loadedImg.scalePercent(30);
                loadedImg.setAlignment(Element.ALIGN_CENTER);
                onImg = loadedImg;

            } catch (IOException e) {

            }


            int widths[] = {125, 275};


            PdfPTable headTable = new PdfPTable(2);    //Tabella intestazione con azienda, componente utilizzato, sito e note
            headTable.getDefaultCell().setBorderColor(Color.WHITE);
            headTable.setWidthPercentage(100);

            PdfPTable customerTable = new PdfPTable(2); //Tabella azienda
            customerTable.getDefaultCell().setBorderColor(Color.WHITE);
            customerTable.setWidths(widths);
            customerTable.addCell(context.getString(R.string.dialog_pdf_customer));
            customerTable.addCell(new PdfPCell(new Paragraph(customer)));

            PdfPTable fitterTable = new PdfPTable(2); //Tabella comp
            fitterTable.getDefaultCell().setBorderColor(Color.WHITE);
            fitterTable.setWidths(widths);
            fitterTable.addCell(context.getString(R.string.dialog_pdf_fitter));
            fitterTable.addCell(new PdfPCell(new Paragraph(fitter)));

            PdfPTable siteTable = new PdfPTable(2); //Tabella sito
            siteTable.getDefaultCell().setBorderColor(Color.WHITE);
            siteTable.setWidths(widths);
            siteTable.addCell(context.getString(R.string.dialog_pdf_site));
            siteTable.addCell(new PdfPCell(new Paragraph(site)));

            PdfPTable notesTable = new PdfPTable(2); //Tabella notes
            notesTable.getDefaultCell().setBorderColor(Color.WHITE);
            notesTable.setWidths(widths);
            notesTable.addCell(context.getString(R.string.dialog_pdf_notes));
            notesTable.addCell(new PdfPCell(new Paragraph(notes)));

            PdfPCell noteAddCell = new PdfPCell(notesTable);
            noteAddCell.setRowspan(3);
            noteAddCell.setBorderColor(Color.WHITE);

            headTable.addCell(customerTable);
            headTable.addCell(noteAddCell);
            headTable.addCell(fitterTable);
            headTable.addCell(siteTable);

            // The supply table has two columns. When the device has no supply, no cells are added
            // and the table goes into the document empty.
            PdfPTable table = new PdfPTable(2);       //Tabella alimentazione
            table.getDefaultCell().setBorderColor(Color.WHITE);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            if(device.thereAreDeviceSupply()){
                table.addCell(new Phrase(context.getString(R.string.supply_cell)));

                PdfPCell supCtrl = new PdfPCell(new Phrase(device.getDeviceSupplyNameList().get(device.getCurrentDeviceSupplyIndex())));
                supCtrl.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(supCtrl);

            }


            // The four columns hold two label/value pairs per row, so every branch adds exactly
            // two cells. With a level adjust there are level, slope, LTE and threshold pairs, two
            // rows. Without one, only LTE and threshold remain, one row.
            PdfPTable levTable = new PdfPTable(4);
            levTable.getDefaultCell().setBorderColor(Color.WHITE);
            levTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            if(device.getLevelAdjust() != null) {

                if(device.getSupportLevelAdjustView()) {
                    levTable.addCell(context.getString(R.string.leveladjust_label));

                    // The displayed level is reference minus stored level, so reference 100 with
                    // level 15 prints "85 dBuV".
                    int normVal = device.getLevelAdjust().getLevelReference() - device.getLevelAdjust().getLevel();
                    PdfPCell levCell = new PdfPCell(new Phrase(normVal + " dBuV"));
                    levCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    levTable.addCell(levCell);
                } else {
                    levTable.addCell(emptyCell);
                    levTable.addCell(emptyCell);
                }

                // The slope pair is reached only inside the level-adjust block, so it never
                // appears when the level adjust is null.
                if(device.getSupportSlopeAdjustView()) {
                    levTable.addCell(context.getString(R.string.slopeadjust_label));

                    PdfPCell slopCell = new PdfPCell(new Phrase(device.getSlopeAdjust().getSlope() + " dB"));
                    slopCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    levTable.addCell(slopCell);
                } else {
                    levTable.addCell(emptyCell);
                    levTable.addCell(emptyCell);
                }

            }

            if(device.getLTEAdjust() != null && device.getSupportLTEAdjustView()) {
                levTable.addCell(context.getString(R.string.lteadjust_label));

                PdfPCell lteCell = new PdfPCell(new Phrase(device.getLTEAdjust().getLTEString()));
                lteCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                levTable.addCell(lteCell);
            } else {
                levTable.addCell(emptyCell);
                levTable.addCell(emptyCell);
            }

            if(device.getThresAdjust() != null && device.getSupportThresAdjustView()) {
                levTable.addCell(context.getString(R.string.thresdadjust_label));

                PdfPCell thrsdCell = new PdfPCell(new Phrase(device.getThresAdjust().getThres() + " dBuV"));
                thrsdCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                levTable.addCell(thrsdCell);
            } else {
                levTable.addCell(emptyCell);
                levTable.addCell(emptyCell);
            }


            // Top inputs fill a four-column full-width grid with one cell per input.
            PdfPTable inTable = new PdfPTable(4);
            inTable.getDefaultCell().setBorderColor(Color.WHITE);
            inTable.setWidthPercentage(100);


            Paragraph title;

            Paragraph attenuation;
            PdfPCell cell;

            for( int i=0; i<device.getInputListTop().size(); i++){

                InputDSP inPdf = device.getInputListTop().get(i);

                // Each top-input cell stacks a "name-type" title, the LED or an empty phrase, and
                // the attenuation value, with spacing after the title.
                title = new Paragraph(inPdf.getName() + "-" + inPdf.getType());
                title.setAlignment(Paragraph.ALIGN_CENTER);
                title.setSpacingBefore(0);
                title.setSpacingAfter(10);

                // getAttenuation() divided by the step is an index into the input's attenuation
                // list, and the printed value is that list entry.
                attenuation = new Paragraph(String.valueOf(inPdf.getAttenuationList().get(inPdf.getAttenuation()/inPdf.getAttenStep())) + " dB");
                attenuation.setAlignment(Paragraph.ALIGN_CENTER);

                cell = new PdfPCell();
                cell.setNoWrap(false);
                cell.setBorderColor(Color.WHITE);
                cell.addElement(title);

                // An LED appears only for inputs supporting power supply, showing the on or off
                // state. An empty phrase keeps a similar stack for the others.
                if(inPdf.isPowerSupplySupport()) {
                    if(inPdf.getPowerSupplyState()) {
                        if(onImg != null) cell.addElement(onImg);
                    } else {
                        if(offImg != null) cell.addElement(offImg);
                    }
                } else cell.addElement(new Phrase(""));
                cell.addElement(attenuation);
                cell.setBackgroundColor(new Color(inPdf.getColor()));
                inTable.addCell(cell);
            }

            // The channel grid has 32 columns, each holding one slot's small table. Zero padding
            // lets the nested tables fill their cells.
            PdfPTable channelTable = new PdfPTable(4*8);
            channelTable.setWidthPercentage(100);
            channelTable.getDefaultCell().setNoWrap(false);
            channelTable.getDefaultCell().setPadding(0);

            // Bold 9-point text is for normal channel labels, and 7-point is for two-channel
            // ranges and the arrow.
            Font mediumBold = new Font(Font.BOLD, 9);
            Font smallBold = new Font(Font.BOLD, 7);

            ArrayList<TerIfSlot> slotAllInputs = new ArrayList<>();

            // For each top input in list order, the enabled slots whose input number equals that
            // input's id are gathered and sorted by output channel ascending. They are then
            // appended, so the grid reads input by input.
            for( InputDSP input : device.getInputListTop()) {

                ArrayList<TerIfSlot> slotPerInput = new ArrayList<>();

                for (TerIfSlot slot : device.GetUBlist()) {
                    if ((slot.getInputNbr() == input.getId()) && (slot.getEnabled())) {
                        slotPerInput.add(slot);
                    }
                }

                Collections.sort(slotPerInput, new Comparator<TerIfSlot>() {
                            @Override
                            public int compare(TerIfSlot lhs, TerIfSlot rhs) {
                                // Integer.compare gives the ascending order without the overflow
                                // risk of subtracting the two channels.
                                return Integer.compare(lhs.getOutputCH(), rhs.getOutputCH());
                            }
                        }
                );

                slotAllInputs.addAll(slotPerInput);

            }

            // count records how many slot cells were placed and is used for the padding after the
            // loop.
            int count = 0;

            for(TerIfSlot slot : slotAllInputs){

                count++;


                // Each slot is a one-column table of three rows: input channel, arrow, output
                // channel. The default cell is given a fixed height of 20 and the input's colour.
                PdfPTable slotTable = new PdfPTable(1);
                slotTable.setWidthPercentage(100);
                slotTable.getDefaultCell().setNoWrap(false);
                slotTable.getDefaultCell().setBorderColor(Color.WHITE);
                slotTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                slotTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                slotTable.getDefaultCell().setFixedHeight(20);

                // The slot's input number is used here as a position in the top list, while above
                // it was matched against getId(). This requires each top input's id to equal its
                // position.
                Color inputColor = new Color(device.getInputListTop().get(slot.getInputNbr()).getColor());

                slotTable.getDefaultCell().setBackgroundColor(inputColor);

                Paragraph input_p = new Paragraph();
                input_p.setFont(mediumBold);
                input_p.setAlignment(Paragraph.ALIGN_CENTER);

                Paragraph output_p = new Paragraph();
                output_p.setFont(mediumBold);
                output_p.setAlignment(Paragraph.ALIGN_CENTER);

                Paragraph id_p = new Paragraph();
                id_p.setFont(mediumBold);
                id_p.setAlignment(Paragraph.ALIGN_CENTER);

                StringBuilder buffer = new StringBuilder();
                buffer.append("F");
                if((slot.getId() + 1) < 10 ) buffer.append("0");
                buffer.append("" + (slot.getId() + 1));
                id_p.add(buffer.toString());

                // DAB slots show the same label in both rows. Wide slots (BW over 9000) cover two
                // channels in the smaller font, so input 21 prints "21-22". All others print
                // single channel numbers.
                if(slot.getInputCH() == TerIfSlot.DAB_VHF){
                    input_p.add(TerIfSlot.DAB_VHF_LABEL);
                    output_p.add(TerIfSlot.DAB_VHF_LABEL);
                } else if(slot.getBW() > 9000){
                    input_p.setFont(smallBold);
                    output_p.setFont(smallBold);

                    input_p.add(slot.getInputCH() + "-" + (slot.getInputCH()+1));
                    output_p.add(slot.getOutputCH() + "-" + (slot.getOutputCH()+1));
                } else {
                    input_p.add("" + slot.getInputCH());
                    output_p.add("" + slot.getOutputCH());
                }

                PdfPCell arrowCell = new PdfPCell();
                arrowCell.setBorderColor(Color.WHITE);

                // Rotating the arrow cell by -90 degrees turns "->" to point from the input row
                // down to the output row.
                arrowCell.setRotation(-90);
                arrowCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                arrowCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                Paragraph arrow = new Paragraph("->");
                arrow.setFont(smallBold);
                arrow.setAlignment(Paragraph.ALIGN_CENTER);

                arrowCell.addElement(arrow);
                arrowCell.setBackgroundColor(inputColor);


                slotTable.addCell(input_p);


                slotTable.addCell(arrowCell);

                slotTable.addCell(output_p);

                channelTable.addCell(slotTable);


            }

            // The border is whitened here, after the earlier tables have already used this
            // placeholder.
            emptyCell.setBorderColor(Color.WHITE);
            // Placeholders pad the grid up to 32 cells so the first row is complete. For example,
            // 20 slots get 12 placeholders, and 32 or more get none.
            for(int i=count; i < 32; i++) channelTable.addCell(emptyCell);



            // There is one column per bottom input, each at 25% of the width to match a top-grid
            // column. Two bottom inputs give a 50% wide table.
            int columnInput = device.getInputListBottom().size();
            PdfPTable inBottomTable = new PdfPTable(columnInput);
            inBottomTable.getDefaultCell().setBorderColor(Color.WHITE);
            inBottomTable.setWidthPercentage(columnInput*25);

            for( int i=0; i<device.getInputListBottom().size(); i++){

                InputDSP inPdf = device.getInputListBottom().get(i);

                // Bottom-input titles show only the name, not the "name-type" used for top inputs.
                // The rest of the cell is built the same way.
                title = new Paragraph(inPdf.getName());
                title.setAlignment(Paragraph.ALIGN_CENTER);
                title.setSpacingBefore(0);
                title.setSpacingAfter(10);

                attenuation = new Paragraph(String.valueOf(inPdf.getAttenuationList().get(inPdf.getAttenuation()/inPdf.getAttenStep())) + " dB");
                attenuation.setAlignment(Paragraph.ALIGN_CENTER);

                cell = new PdfPCell();
                cell.setNoWrap(false);
                cell.setBorderColor(Color.WHITE);
                cell.addElement(title);

                if(inPdf.isPowerSupplySupport()) {
                    if(inPdf.getPowerSupplyState()) {
                        if(onImg != null) cell.addElement(onImg);
                    } else {
                        if(offImg != null) cell.addElement(offImg);
                    }
                } else cell.addElement(new Phrase(""));
                cell.addElement(attenuation);
                cell.setBackgroundColor(new Color(inPdf.getColor()));
                inBottomTable.addCell(cell);
            }



            // This report adds no data-header paragraph. The name is followed directly by a spacer
            // and the header table.
            Paragraph nameParagraph = new Paragraph(device.getName());
            nameParagraph.setAlignment(Paragraph.ALIGN_CENTER);

            mDoc.add(nameParagraph);
            mDoc.add(new Paragraph("\r\n"));                  //Inserisce un paragrafo vuoto dopo il titolo

            mDoc.add(headTable);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(table);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(levTable);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(inTable);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(channelTable);

            mDoc.add(new Paragraph("\r\n"));

            mDoc.add(inBottomTable);

            mDoc.add(new Paragraph("\r\n"));


            CharSequence date = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            mDoc.add(new Paragraph(date.toString()));      //Inserisco la data di generazione del PDF

            mDoc.close();

        } catch (Exception e) {
            // The exception is logged before the toast, so the cause can be found in the log.
            Log.d("PDF", String.valueOf(e));
            Toast.makeText(context, R.string.error_pdf, Toast.LENGTH_LONG).show();

        }


    }
}
