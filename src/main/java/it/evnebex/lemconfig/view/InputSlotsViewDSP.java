package it.evnebex.lemconfig.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.DSPBandAdapter;
import it.evnebex.lemconfig.model.InputDSP;
import it.evnebex.lemconfig.model.LemDeviceDSP;
import it.evnebex.lemconfig.model.TerIfSlot;
import it.evnebex.lemconfig.model.TerIfSlotListAdapter;

import java.util.ArrayList;

/**
 * Row view for one input. Clicking it opens a dialog that edits clones of the device slot list,
 * and the device list changes only when OK is pressed.
 */
public class InputSlotsViewDSP extends LinearLayout implements View.OnClickListener {

	private InputDSP mInput;
	private LemDeviceDSP mLemDevice;

	private LinearLayout layout;
	private Context mContext;
	private ListView chanListView;
	private TextView inputName;
	private TerIfSlotListAdapter mAdapterSlotList;
	private TextView idTextHeaderList;
	static String TAG = "[InputSlotsViewDSP]";

	private ArrayList<TerIfSlot> tmpSlotArray=null;

	private TerIfSlot actualSlot=null;

	public TerIfSlotListAdapter getmAdapterSlotList() {
		return mAdapterSlotList;
	}

	public void setmAdapterSlotList(TerIfSlotListAdapter mAdapterSlotList) {
		this.mAdapterSlotList = mAdapterSlotList;
	}
	/**
	 * Instantiates a new input slots view.
	 *
	 * @param context the context
	 */
	public InputSlotsViewDSP(Context context) {
		super(context);
		View.inflate(context, R.layout.dsp_slots_view, this);
		mContext=context;
		chanListView = (ListView) findViewById(R.id.channelsList);
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setOnClickListener(this);
	}

	/**
	 * Instantiates a new input slots view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public InputSlotsViewDSP(Context context,AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.dsp_slots_view, this);
		mContext=context;
		chanListView = (ListView) findViewById(R.id.channelsList);
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setOnClickListener(this);
	}

	/**
	 * Sets the input.
	 *
	 * @param Input the new input
	 */
	public void setInput(InputDSP Input) {
		this.mInput = Input;

	}

	/**
	 * Sets the device.
	 *
	 * @param device the new device
	 */
	public void setDevice(LemDeviceDSP device) {
		this.mLemDevice = device;	
	}

	private void selectSlotManagerDialog(final Dialog pDialog,final TerIfSlot userSetSlot){
		// Cleared first so a failed id lookup or a full list leads to the "no free slot" branch
		// instead of reusing the previous slot.
		actualSlot=null;
		final TextView title=(TextView) pDialog.findViewById(R.id.slotIdTitle);
		final TextView chInTitle=(TextView) pDialog.findViewById(R.id.slotCHInTitle);
		final TextView chOutTitle=(TextView) pDialog.findViewById(R.id.slotCHOutTitle);
		final SeekBar seekIn=(SeekBar) pDialog.findViewById(R.id.seekCHInput);
		final SeekBar seekOut=(SeekBar) pDialog.findViewById(R.id.seekCHOutput);
		final Switch bwSelection = (Switch) pDialog.findViewById(R.id.switchEnable2BW);
		final ImageButton BtnADD=(ImageButton) pDialog.findViewById(R.id.dspButtonADD);
		final ImageButton BtnRESET=(ImageButton) pDialog.findViewById(R.id.dspButtonRESET);
		final ListView mDialogChList = (ListView) pDialog.findViewById(R.id.dialogChannelsList);
		final LinearLayout slotConfigContainer = (LinearLayout) pDialog.findViewById(R.id.slotConfigContainer);
		final TextView noSlotFreeMsg = (TextView) pDialog.findViewById(R.id.noSlotFreeMsg);
		slotConfigContainer.setVisibility(View.VISIBLE);
		noSlotFreeMsg.setVisibility(View.GONE);
		//TROVA IL PRIMO SLOT FREE LIBERO (ES 0,1,2)
		byte freeOutCH=(byte) (TerIfSlot.VHF_CH_START-1);

		if(userSetSlot!=null)//SE L'UTENTE HA VOLUTO SELEZIONARE IL SLOT MANUALMENTE CERCO IN QUALE ID L'HA MESSO
		{
			// Matched by id against the working clones, so edits land in tmpSlotArray and not in
			// the device list.
			for (final TerIfSlot slot : tmpSlotArray) {
				if(userSetSlot.getId()==slot.getId())
				{
					actualSlot=slot;
					break;
				}				
			}
		}
		else//SE L'UTENTE NON HA INDICATO NULLA CERCO IL PRIMO SLOT LIBERO
		{
			boolean setted=false;
			for (final TerIfSlot slot : tmpSlotArray) {
				////////////CERCO PRIMO SLOT LIBERO (FREE)
				if(!slot.getEnabled()&&!setted)
				{
					setted=true;
					actualSlot=slot;
				}
				////////////CERCO IL MASSIMO CHANNEL USATO SE AGGIUNGO UN NUOVO SLOT (devo selezionare IL MASSIMO OUT PIù UNO)
				// se non c'è nessuno slot il mio valore sarà il VHF_CH_START-1 .
				if(slot.getEnabled())
				{
					if(slot.getOutputCH()>freeOutCH)freeOutCH=slot.getOutputCH();			
					// A slot wider than 9000 takes two output channels, so its second channel also
					// counts as used. For example, output 10 with BW 12000 makes freeOutCH 11.
					if(slot.getBW()>9000&&(slot.getOutputCH()+1)>freeOutCH)freeOutCH=(byte) (slot.getOutputCH()+1);
				}

			}
		}

		ArrayList<Integer> listOfChIn=new ArrayList<Integer>();
		ArrayList<Integer> listOfChOut=new ArrayList<Integer>();

		// Any type other than "VHF" is treated as UHF.
		if(mInput.getType().equals("VHF"))
		{
			for(int i=0;i<=TerIfSlot.VHF_CH_END-TerIfSlot.VHF_CH_START;i++)
				listOfChIn.add(TerIfSlot.VHF_CH_START+i);
			listOfChIn.add(TerIfSlot.DAB_VHF);
		}
		else//se è UHF allora devo controllare il BUNDLING GRUPPI UHF permessi con l'ADJUST
		{
			// UHF inputs stop at the LTE adjust end channel; without an LTE adjust, at the full UHF range.
			final int UHF_Grp=mLemDevice.getLTEAdjust()!=null?mLemDevice.getLTEAdjust().getLTEEnd():TerIfSlot.UHF_CH_0G_END;
			for(int i=0;i<=UHF_Grp-TerIfSlot.UHF_CH_START;i++)
				listOfChIn.add(TerIfSlot.UHF_CH_START+i);
		}


		for(int i=0;i<=TerIfSlot.VHF_CH_END-TerIfSlot.VHF_CH_START;i++)
			listOfChOut.add(TerIfSlot.VHF_CH_START+i);
		for(int i=0;i<=TerIfSlot.UHF_CH_0G_END-TerIfSlot.UHF_CH_START;i++)
			listOfChOut.add(TerIfSlot.UHF_CH_START+i);

		if(actualSlot!=null)
		{
			StringBuilder tmp=new StringBuilder();
			if(!actualSlot.getEnabled()){tmp.append(pDialog.getContext().getString(R.string.add));BtnRESET.setVisibility(View.INVISIBLE);}
			else{tmp.append(pDialog.getContext().getString(R.string.modify));BtnRESET.setVisibility(View.VISIBLE);}
			tmp.append(" CH");
			title.setText(tmp.toString());
			BtnADD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG,"HAI CONFERMATO");
					actualSlot.setInputNbr((byte) mInput.getId());
					actualSlot.setEnabled(true);
					// 12000 and 5000 fall on either side of the 9000 threshold used elsewhere to
					// tell wide slots from narrow ones.
					if(bwSelection.isChecked())actualSlot.setBW(12000);//8M ALLARGATA
					else actualSlot.setBW(5000);//5M
					// Progress is used directly as a list index, which holds because each max is
					// at most size-1.
					byte tmpCHIN=listOfChIn.get(seekIn.getProgress()).byteValue();				
					actualSlot.setInputFreqFromCH(tmpCHIN);
					byte tmpCHOUT=listOfChOut.get(seekOut.getProgress()).byteValue();
					if(bwSelection.isChecked())tmpCHOUT++;//se 8M aggiungo uno inoltre il CH OUT è il primo dei due
					actualSlot.setOutputFreqFromCH(tmpCHOUT);
					ListView mDialogChList = (ListView) pDialog.findViewById(R.id.dialogChannelsList);
					TerIfSlotListAdapter adapter=(TerIfSlotListAdapter) mDialogChList.getAdapter();
					adapter.notifyDataSetChanged();
					// Re-entering with null moves to the next free slot and replaces every
					// listener set up in this call.
					selectSlotManagerDialog(pDialog, null);
				}
			});
			BtnRESET.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG,"HAI CANCELLATO");
					actualSlot.setEnabled(false);
					ListView mDialogChList = (ListView) pDialog.findViewById(R.id.dialogChannelsList);
					TerIfSlotListAdapter adapter=(TerIfSlotListAdapter) mDialogChList.getAdapter();
					adapter.notifyDataSetChanged();
					selectSlotManagerDialog(pDialog, null);
				}
			});
			seekOut.setMax(listOfChOut.size()-1);
			seekIn.setMax(listOfChIn.size()-1);
			android.widget.Switch.OnCheckedChangeListener toggleChangeWATCH= new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						seekOut.setVisibility(View.INVISIBLE);
						chOutTitle.setVisibility(View.INVISIBLE);
						if(mInput.getType().equals("VHF"))
						{	
							// In wide mode the title reads item progress+1, so one more item must
							// stay in range. For VHF the trailing DAB_VHF entry is also excluded.
							// With n VHF channels plus DAB, size is n+1 and max is n-2, so
							// progress+1 reaches the last VHF channel at most.
							seekIn.setMax(listOfChIn.size()-3);
							//se sto lavorando in VHF il massimo CH IN me lo permette solo
							//in quanto se lo imposto a size()-1 il CH OUT sarà sicuramente UHF
							//ed il 2CH sarebbe una BW spuria
						}
						else
						{
							// UHF has no DAB entry, so only the extra item read at progress+1 is
							// excluded.
							seekIn.setMax(listOfChIn.size()-2);
						}
					}
					else
					{
						seekOut.setVisibility(View.VISIBLE);
						chOutTitle.setVisibility(View.VISIBLE);
						seekIn.setMax(listOfChIn.size()-1);
					}	
				}
			};

			bwSelection.setOnCheckedChangeListener(toggleChangeWATCH);
			seekIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(bwSelection.isChecked())
					{
						// progress+1 stays in range only because the switch listener lowered the
						// max.
						chInTitle.setText("CH IN/OUT: "+listOfChIn.get(progress)+" <-> "+listOfChIn.get(progress+1));
					}
					else
					{
						chInTitle.setText("CH IN: "+listOfChIn.get(progress));
					}
					// The DAB entry hides the output controls and leaves seekOut unchanged.
					if(listOfChIn.get(progress)==TerIfSlot.DAB_VHF)//GESTISCO IL CASO DAB
					{
						chInTitle.setText(TerIfSlot.DAB_VHF_LABEL);//MODIFICO LA LABEL
						seekOut.setVisibility(View.INVISIBLE);
						chOutTitle.setVisibility(View.INVISIBLE);
					}
					else
					{
						// The output list is all VHF channels followed by UHF, while a UHF input
						// list starts at UHF_CH_START. Adding the VHF count gives the same channel
						// in the output list. For example, UHF input index 0 maps to output index
						// VHF_CH_END-VHF_CH_START+1.
						if(listOfChIn.get(progress)>=TerIfSlot.UHF_CH_START)progress=progress+(TerIfSlot.VHF_CH_END-TerIfSlot.VHF_CH_START)+1;
						if(!bwSelection.isChecked())
						{
							seekOut.setVisibility(View.VISIBLE);
							chOutTitle.setVisibility(View.VISIBLE);
						}
						seekOut.setProgress(progress);
					}
				}
			});
			seekOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					chOutTitle.setText("CH OUT: "+listOfChOut.get(progress));	
				}			
			});	

			//RESET 
			seekIn.setProgress(1);
			seekIn.setProgress(0);
			seekOut.setProgress(0);
			// Fires the switch listener only if it was checked, which restores the full seekIn
			// max.
			bwSelection.setChecked(false);

			if(actualSlot.getEnabled())//SLOT SELEZIONATO
			{			
				Log.d(TAG,"CH IN = "+actualSlot.getInputCH()+" - CH OUT = "+actualSlot.getOutputCH());
				for(int i=0;i<listOfChIn.size();i++)
					if(listOfChIn.get(i).byteValue()==actualSlot.getInputCH())
					{
						// Moving seekIn also moves seekOut, so seekOut has to be set after this
						// loop or its value would be overwritten.
						seekIn.setProgress(i);//inutile controllare la bw pois questo è il  CH IN
						break;
					}						
				for(int i=0;i<listOfChOut.size();i++)
					if(listOfChOut.get(i).byteValue()==actualSlot.getOutputCH())
					{
						seekOut.setProgress(i);
						break;
					}
				// Set last because checking the switch lowers the seekIn max, which can clamp the
				// progress set above.
				if(actualSlot.getBW()<9000)bwSelection.setChecked(false);//SEEKNEEDTOUPDATE
				else bwSelection.setChecked(true);//SEEKNEEDTOUPDATE

			}
			else//SLOT NON SELEZIONATO
			{	
				//OTTENGO FREERFREQIN
				int freeChIN=(listOfChIn.get(listOfChIn.size()-1)).byteValue();//ultimo valore quindi quello massimo


				// se il prossimo ch out è più grande allora significa
				// che non ci sono più ch IN possibili e quindi scelgo
				// il max per l'IN
				if(freeOutCH>=freeChIN)
				{
					// Every input channel is already at or below the used outputs, so the last
					// entry is chosen.
					freeChIN=listOfChIn.size()-1;//MASSIMO VALORE
				}
				else
				{
					int counter=0;
					for(int i=0;i<listOfChIn.size();i++)
					{
						// Index just past the entry equal to freeOutCH. It stays 0 when freeOutCH
						// is not in the list. For example, if freeOutCH equals item 3, progress
						// becomes 4.
						if(listOfChIn.get(i).byteValue()==freeOutCH)counter=i+1;//se è size salvo size e basta
					}

					freeChIN=counter;
				}

				//SE MI METTO IN VHF E FREEOUTCH è MAGGIORE DI VHF_F2 NON HA SENSO IL PRIMO PUNTO
				if( mInput.getType().equals("VHF") && freeOutCH>TerIfSlot.VHF_CH_END )freeChIN=0;
				/////////////////////////////////////////////////////////////////////////////////
				if(freeChIN==0){seekIn.setProgress(1);seekIn.setProgress(freeChIN);}//NON OSSO METTERE 0 PER NON VIOLARE LA PRECONDIZIONE
				else seekIn.setProgress(freeChIN);


			}
		}
		else
		{
			// Reached when no slot is free or the chosen id has no match.
			slotConfigContainer.setVisibility(View.GONE);
			noSlotFreeMsg.setVisibility(View.VISIBLE);
			//non ho trovato neanche un slot libero
		}

	}
	private void createSlotManagerDialog(TerIfSlot source) {
		final Dialog dialog = new Dialog(mContext,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);		
		// Captured before the band wheel can change the input type, so Cancel can restore it.
		final int mInputBandTypeValue=mInput.getTypeValue();

		dialog.setContentView(R.layout.dialog_inputdsp_view);
		dialog.setCanceledOnTouchOutside(false);
		// The back key restores the type as Cancel does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				mInput.setTypeValue(mInputBandTypeValue);
			}
		});
		dialog.setTitle(mInput.getName());

		final LinearLayout bandContainer=(LinearLayout) dialog.findViewById(R.id.dspBandSelectionContainer);		
		final AbstractWheel band = (AbstractWheel) dialog.findViewById(R.id.dspBandSelector);
		final Switch bwSwitch = (Switch) dialog.findViewById(R.id.switchEnable2BW);final TextView ch2Title=(TextView) dialog.findViewById(R.id.text2ch);
		tmpSlotArray=null;
		tmpSlotArray=new ArrayList<TerIfSlot>();
		for(TerIfSlot slot : mLemDevice.GetUBlist())
		{
			// Clones let Cancel discard every edit, because only OK copies them back.
			tmpSlotArray.add(slot.cloneEx());
		}
		if(mInput.getVHFsupport()&&mInput.getUHFsupport())//se supporta entrambi sblocco l'SWITCH
		{
			final OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
					// Each band change has to be confirmed through an alert before any slot is
					// reset.
					showBandAlert(this,dialog,band,oldValue,newValue);//LISTENER PER LA BANDA
				}
			};
			bandContainer.setVisibility(View.VISIBLE);
			band.setVisibleItems(2);
			band.setViewAdapter(new DSPBandAdapter(mContext));
			band.setCyclic(false);
			band.setCurrentItem(mInput.getTypeValue());
			band.addChangingListener(listener);
		}else bandContainer.setVisibility(View.GONE);

		if(mLemDevice.getAdd2chSupport())
		{
			bwSwitch.setVisibility(View.VISIBLE);
			ch2Title.setVisibility(View.VISIBLE);
		}
		else
		{
			bwSwitch.setVisibility(View.GONE);
			ch2Title.setVisibility(View.GONE);
		}



		/*Aggiorno singolo slot nella lista, oppure setto il prossimo CH disponibile per l'INPUT-
		 * NELL'ORDINE CORRETTO SENZA PERDERE LE POSSIBILI RIMANENTI MODIFICHE INVIATE
		 * SICCOME ORA O MAI PIù POSSO SALVARMI I CH associati a ciascuna ID come
		 * salvataggio (es in VHF ho CH1 ad indice id 0 #video# ecc ecc)
		 * */
		selectSlotManagerDialog(dialog,source);
		/////////////////////////////////////////////////
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button_dsp);
		Button ok_button = (Button) dialog.findViewById(R.id.ok_button_dsp);
		Button clear_button = (Button) dialog.findViewById(R.id.clear_button_dsp);
		final ListView mDialogChList = (ListView) dialog.findViewById(R.id.dialogChannelsList);
		// The adapter wraps tmpSlotArray itself, so notifyDataSetChanged shows edits to the
		// clones.
		mDialogChList.setAdapter(new TerIfSlotListAdapter(mContext,R.layout.dsp_slots_view_element_dialog,tmpSlotArray,this.mInput.getId()));
		mDialogChList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TerIfSlotListAdapter adapter=(TerIfSlotListAdapter) parent.getAdapter();
				TerIfSlot selected=adapter.getItem(position);
				selectSlotManagerDialog(dialog, selected);
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the type needs restoring, since tmpSlotArray is never copied back on
				// Cancel.
				mInput.setTypeValue(mInputBandTypeValue);//RIMETTO IL VECCHIO TIPO BANDA
				dialog.dismiss();
			}
		});
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int counter=0;
				for(TerIfSlot slot : mLemDevice.GetUBlist())
				{					
					// Copied back by position, which relies on GetUBlist keeping the same order
					// and size as when it was cloned.
					slot.copyEx(tmpSlotArray.get(counter++));
				}
				//ESEGUI MODIFICHE DALLA VERSIONE TEMPORANEA
				for(TerIfSlotListAdapter adapter : mLemDevice.adapterSlotListArray)
				{
					// Both the device adapters and the input views are refreshed so every input
					// shows the new slot layout.
					adapter.notifyDataSetChanged();
				}
				/*aggiorna tutto lo status e le varie liste degli slot*/
				for(InputViewDSP inputView:mLemDevice.getInputViewList())inputView.updateView();
				/////////////////////////////////////////////////////////
				dialog.dismiss();
			}
		});

		clear_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TerIfSlotListAdapter adapter=(TerIfSlotListAdapter) mDialogChList.getAdapter();
				for(TerIfSlot slot : tmpSlotArray)
				{
					// Only this input's enabled slots are freed, and only in the working copy.
					// Other inputs keep their slots.
					if(slot.getInputNbr()==mInput.getId()&&slot.getEnabled())
						slot.setEnabled(false);					
				}
				adapter.notifyDataSetChanged();
				selectSlotManagerDialog(dialog,null);
			}
		});
		dialog.show();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		createSlotManagerDialog(null);
	}

	/**
	 * Creates the view.
	 */
	public void createView() {
		Log.d(TAG,"CREATE VIEW START");
		layout = (LinearLayout) findViewById(R.id.layout);
		chanListView = (ListView) findViewById(R.id.channelsList);
		Drawable rectangle = mContext.getResources().getDrawable(R.drawable.colored_corner);
		rectangle.setColorFilter(mInput.getColor(), PorterDuff.Mode.MULTIPLY);
		layout.setBackground(rectangle);			
		inputName = (TextView) findViewById(R.id.inputName);
		inputName.setText(mInput.getName());
		chanListView.setAdapter(this.mAdapterSlotList);


		// Any row opens the dialog with no preselected slot.
		chanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				createSlotManagerDialog(null);
			}
		});
		Log.d(TAG,"CREATE VIEW END");
	}
	private void showBandAlert(OnWheelChangedListener listener,
			Dialog mDialog,
			AbstractWheel band,
			int oldValue,
			int newValue) {
		ListView mDialogChList = (ListView) mDialog.findViewById(R.id.dialogChannelsList);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Alert");
		builder.setMessage(mContext.getString(R.string.alert_dsp_band));
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is detached while the wheel is reverted, so the revert does not
				// open another alert.
				band.removeChangingListener(listener);
				band.setCurrentItem(oldValue);
				band.addChangingListener(listener);
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TerIfSlotListAdapter adapter=(TerIfSlotListAdapter) mDialogChList.getAdapter();

				// Slots of this input belong to the old band, so they are disabled before the type
				// changes and the dialog is rebuilt.
				for(TerIfSlot slot : tmpSlotArray)//RESET
				{
					if(slot.getInputNbr()==mInput.getId()&&slot.getEnabled())
						slot.setEnabled(false);					
				}
				adapter.notifyDataSetChanged();
				mInput.setTypeValue(band.getCurrentItem());
				selectSlotManagerDialog(mDialog, null);
			}
		});
		builder.create().show();	
	}
}
