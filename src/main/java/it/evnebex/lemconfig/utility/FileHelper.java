/*
 * Builds a folder tree on external storage: a root folder whose name comes from a string resource,
 * with `Config` and `Pdf` subfolders under it. Each getter rebuilds the root path, creates any
 * missing folder and returns the folder's path, or null when a folder can't be made.
 */
package it.evnebex.lemconfig.utility;

import android.os.Environment;

import it.evnebex.lemconfig.LemApplication;
import it.evnebex.lemconfig.R;

import java.io.File;

public class FileHelper {
public static final String CONFIG_DIR = "Config";
public static final String PDF_DIR = "Pdf";

    public static boolean createDirIfNotExists(File dir) {
        //If directory doesn't exists, try to create it.
        //Returns true if it already exists or was created, false otherwise
        return (dir.exists() || dir.mkdirs());
    }

    /**
     * The path is the external storage root plus the resource folder name. It returns null if that
     * folder neither exists nor can be created.
     */
    private static String getLemDirectory() {
        String folderName = LemApplication.getContext().getResources().getString(R.string.pathDIR); //aPropriate folder name

        File docsFolder = new File(Environment.getExternalStorageDirectory() + File.separator + folderName);
        if (createDirIfNotExists(docsFolder)) {
            return docsFolder.getPath();
        }
        return null;
    }

    public static String getConfigDirectory() {
        // A null root leaves the subfolder unbuilt and returns null, so callers must check for
        // null before building file paths on the result.
        if (getLemDirectory() != null) {
            File configFolder = new File(getLemDirectory() + File.separator + CONFIG_DIR);
            if (createDirIfNotExists(configFolder)) {
                return configFolder.getPath();
            }
        }
        return null;
    }

    public static String getPdfDirectory() {
        if (getLemDirectory() != null) {
            File pdfFolder = new File(getLemDirectory() + File.separator + PDF_DIR);
            if (createDirIfNotExists(pdfFolder)) {
                return pdfFolder.getPath();
            }
        }
        return null;
    }

}
