/*
 * Builds five-byte command frames, most of them starting with 0xa0, sends each one with
 * UsbConnection.tx and waits for the reply with rx. Most waits use a one-second timeout;
 * output-channel writes wait five seconds. cmdManagement is the entry point: it maps a command
 * byte to one private reader or writer and passes on the caller's buffer and a slot or channel
 * index. Readers take fixed byte positions from each reply, join them, and return null as soon as
 * a reply is missing or too short. Writers send their frames, discard the replies and return the
 * buffer they were given. readPasswords is called directly, and no state is kept between calls.
 */
package it.evnebex.lemconfig.model;

import android.util.Log;

import it.evnebex.lemconfig.UsbConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stateless collection of static frame builders; every method opens its own ByteArrayOutputStream
 * and works only on the connection it is passed.
 */
public class LemDeviceIfSatProtocol {
	
	/**
	 * Command selectors for cmdManagement. Only the values 0 to 8 (CMD_SEND_ALL through
	 * CMD_SEND_OUTPUT) are dispatched. Several other constants share those values: CMD_SLOTIO and
	 * CMD_READ_INPUT are both 0x05, so passing either one runs readInputCfg.
	 */
	public static final byte CMD_READ_ALL      = 0x01;		//lettura di tutta la struttura configurazione
	public static final byte CMD_FREQTW        = 0x02;		//invio i 2 valori delle tuning word
	public static final byte CMD_FREQUB        = 0x03;		//invio il valori due valori di finetuning Ku e L Band
	public static final byte CMD_SLOTBW        = 0x04;		//invio [B2]=ctrl B/W, [B3]=U/D factor, [B4]=dc current limit
	public static final byte CMD_SLOTIO        = 0x05;		//invio [B2]=input level, [B2]=output level
	public static final byte CMD_READ_INPUT    = 0x05;		//lettura dei setup di attenuazione ingressi
	public static final byte CMD_SEND_INPUT    = 0x06;		//invio i setup di attenuazione ingressi
	public static final byte CMD_READ_OUTPUT   = 0x07;		//lettura del parametro di C/N
	public static final byte CMD_SEND_OUTPUT   = 0x08;		//invio del parametro di C/N
	public static final byte CMD_SETPSW        = 0x09;		//set password
	public static final byte CMD_SETSERIAL     = 0x08;		//invio numero di serie
	public static final byte CMD_SETIN         = 0x07;		//invio setup ingresso
	public static final byte CMD_SETOUT        = 0x06;		//invio setup uscita
	public static final byte CMD_UPDT_EN5520   = 0x0b;		//manda il pacchetto con il firmware;
	public static final byte CMD_SETPWM        = 0x0c;		//setup PWM
	public static final byte CMD_SETAGC        = 0x0d;		//permette di attivare/disattivare l'agc
	public static final byte CMD_SET10DB       = 0x0e;		//permette di attivare/disattivare lo step di 10db
	public static final byte CMD_PSW_MANAGEMT  = 0x02;		//per set password admin
	public static final byte CMD_UPDT_CFG      = 0x14;		//per ultimare programmazione slot config
	public static final byte CMD_READADC       = 0x0f;		//lettura ADC
	public static final byte CMD_ALLOFF        = 0x10;		//set/release hold
	public static final byte CMD_REBOOT        = 0x13;		//Reboot dell'apparato
	public static final byte CMD_READ_SLOT     = 0x03;
	public static final byte CMD_SEND_SLOT     = 0x04;
	public static final byte CMD_SEND_ALL      = 0;

	public static final byte READ            = (byte)0x00;
	public static final byte WRITE           = (byte)0x20;

	/**
	 * Reply timeouts passed to rx; the longer one is used only after output-channel write frames,
	 * in sendOutputCfg and in the output loop of sendAllCfg.
	 */
	private static final int READ_TIMEOUT = 1000;
	private static final int READ_TIMEOUT_OUTPUT = 5000;

	/**
	 * Sends two queries, the second only if the first reply is valid, and returns eight bytes:
	 * bytes 2 to 5 of the first reply, then bytes 2, 3, 7 and 8 of the second. Returns null if
	 * either reply is missing or shorter than 6 or 9 bytes respectively.
	 */
	public static byte[] readPasswords(UsbConnection usb_connection){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x08 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		byte[] r = usb_connection.rx(READ_TIMEOUT);

		//se non mi risponde ritorno null
		if(r==null)
			return null;
		
		//se il pacchetto ricevuto non è lungo almeno 6 byte ritorno null
		if(r.length < 6)
			return null;

		return_buffer.write(r[2]);
		return_buffer.write(r[3]);
		return_buffer.write(r[4]);
		return_buffer.write(r[5]);

		// Logs a little-endian value only. The bytes are signed, so r[4] = (byte)0x90 adds -112
		// rather than 144.
		Log.d("PROTOCOL", "PSW GLOBAL: "+(r[5]*256+r[4]));

		// Reset before reuse so that the second tx sends only the new five bytes instead of ten.
		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x09 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		r = usb_connection.rx(READ_TIMEOUT);

		//se non mi risponde ritorno null
		if(r==null)
			return null;

		//se il pacchetto ricevuto non è lungo almeno 9 byte ritorno null
		if(r.length < 9)
			return null;

		return_buffer.write(r[2]);
		return_buffer.write(r[3]);

		Log.d("PROTOCOL", "PSW LOCAL: "+(r[3]*256+r[2]));

		return_buffer.write(r[7]);
		return_buffer.write(r[8]);

		//ritorno la risposta
		return return_buffer.toByteArray();
	}

	/**
	 * Accepts exactly two bytes, placed at frame positions 2 and 3. The command byte 0x29 is the
	 * readPasswords query 0x09 plus the WRITE value 0x20. Returns the raw reply without a length
	 * check, or null when there is no reply or the buffer length is wrong; a null buffer throws at
	 * the length test.
	 */
	private static byte[] setUserPassword(UsbConnection usb_connection, byte[] data_buffer){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();

		if(data_buffer.length!=2)
			return null;
		
		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x29 & 0xff));
		prot_command.write((byte)(data_buffer[0] & 0xff));
		prot_command.write((byte)(data_buffer[1] & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		byte[] r = usb_connection.rx(READ_TIMEOUT);

		//se non mi risponde ritorno null
		if(r==null)
			return null;

		return r;
	}

	private static byte[] sendAllCfg(UsbConnection usb_connection, byte[] data_buffer){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();
		
		int number_of_input_cfg_msg = 0;
		int number_of_output_cfg_msg = 0;

		//calcolo quanti messaggi il dispositivo dovrà ricevere
		//prima parte i messaggi per la configurazione dei canali di ingresso
		number_of_input_cfg_msg = data_buffer[(data_buffer[0]*8+1)];
		
		//poi quelli per i canali di uscita
		number_of_output_cfg_msg = data_buffer[(data_buffer[0]*8+number_of_input_cfg_msg+1+1)];
		
		// Index of the first input byte, just after the input count.
		int data_buffer_index=(data_buffer[0]*8+1)+1;
		
		//prima di tutto le configurazioni degli slot input, che ha una verbosica piu ridotta
		for(int i=0; i<number_of_input_cfg_msg; i++) {

			prot_command.reset();
			prot_command.write((byte)(0xa0 & 0xff));
			prot_command.write((byte)(0x27 & 0xff));
			// The input channel goes in byte 2 as the bare index, with no +1 as slots have; the
			// value goes in byte 4, as in sendInputCfg.
			prot_command.write((byte)(i & 0xff));
			prot_command.write((byte)(0x0 & 0xff));
			prot_command.write((byte)(data_buffer[data_buffer_index++] & 0xff));

			Log.d("SEND IN"+i, "INVIO");
			usb_connection.tx(prot_command.toByteArray());
			usb_connection.rx(READ_TIMEOUT);
		}	
		
		//poi le configurazioni degli slot out che hanno una verbosità un pç più pesante
		data_buffer_index++;
		for(int i=0; i<number_of_output_cfg_msg; i++) {

			prot_command.reset();
			prot_command.write((byte)(0xa0 & 0xff));
			prot_command.write((byte)(0x26 & 0xff));
			// The output channel sits in the high nibble, so channel 2 gives 0x20; only indices 0
			// to 15 fit, and 16 wraps to 0.
			prot_command.write((byte)(i<<4));
			prot_command.write((byte)(data_buffer[data_buffer_index++] & 0xff));
			prot_command.write((byte)(data_buffer[data_buffer_index++] & 0xff));

			Log.d("SEND OUT"+i, "INVIO");
			
			for(int j=0; j<prot_command.size(); j++) 
				Log.d("SEND OUT"+i, "c: "+prot_command.toByteArray()[j]);
			
			usb_connection.tx(prot_command.toByteArray());
			usb_connection.rx(READ_TIMEOUT_OUTPUT);

		}
		
		//dico al dispositivo di salvare in EEPROM la configurazione per gli slot
		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x14 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		Log.d("SEND CFG SLOT", "INVIO");
		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);
		
		//invio della configurazione degli slot in pacchetti da 64 byte
		int total_packet = data_buffer[0]*8/64;
		Log.d("SEND_ALL", "Toal packet: "+total_packet);

		for(int p_count=0; p_count<total_packet; p_count++){

			prot_command.reset();
			// Each packet is a raw 64-byte slice of the slot area, starting at offset 1 + 64*p so
			// that the slot-count byte is skipped. These packets carry no 0xa0 header.
			prot_command.write(data_buffer, p_count*0x40+1, 64);
			
			Log.d("SEND_ALL", "Number: "+p_count+" Lenght: "+prot_command.size());
			usb_connection.tx(prot_command.toByteArray());
			usb_connection.rx(READ_TIMEOUT);
		}

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x33 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);		

		//ritorno la risposta
		return data_buffer;
	}
	
	/**
	 * Needs a three-byte buffer of slot, input and output counts. It concatenates 6 bytes per
	 * slot, 1 per input and 2 per output, so {2,3,4} yields 12+3+8 = 23 bytes.
	 */
	private static byte[] readAllCfg(UsbConnection usb_connection, byte[] data_buffer){
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();

		if(data_buffer==null)
			return null;
		
		if(data_buffer.length!=3)
			return null;

		int number_of_slot	 = data_buffer[0];
		int number_of_input	 = data_buffer[1];
		int number_of_output = data_buffer[2];
		
		// write(byte[]) comes from OutputStream and declares IOException, so this catch is needed
		// to compile. write throws NullPointerException on the null a reader returns for a missing
		// reply; either way the whole read returns null.
		try{
			// Order matters: slot data first, then input data, then output data, so callers can
			// split the result by the counts they passed.
			for(int i=0; i<number_of_slot; i++) return_buffer.write(readSlotCfg(usb_connection, null, i));
			for(int i=0; i<number_of_input; i++) return_buffer.write(readInputCfg(usb_connection, null, i));
			for(int i=0; i<number_of_output; i++) return_buffer.write(readOutputCfg(usb_connection, null, i));
		}
		catch(IOException | NullPointerException e){e.printStackTrace(); return null;} 			

		//restituisco il tutto
		return return_buffer.toByteArray();	
	}
	
	/**
	 * Writes the six-byte layout that readSlotCfg returns, using four frames addressed to
	 * slot_number+1. Each command byte is the matching read byte plus 0x20 (0x23/0x03, 0x25/0x05,
	 * 0x24/0x04, 0x22/0x02), and each data byte goes to the frame position it was read from. Needs
	 * at least six bytes; replies are ignored.
	 */
	private static byte[] sendSlotCfg(UsbConnection usb_connection, byte[] data_buffer, int slot_number){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x23 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)(data_buffer[0] & 0xff));
		prot_command.write((byte)(data_buffer[1] & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);		

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x25 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		// Byte 3 repeats the slot index shifted by three, so slot 2 gives 0x10, matching the read
		// frames in readSlotCfg.
		prot_command.write((byte)((slot_number<<3) & 0xff));
		prot_command.write((byte)(data_buffer[2] & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);		

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x24 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)((slot_number<<3) & 0xff));
		prot_command.write((byte)(data_buffer[3] & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);		
	
		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x22 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)(data_buffer[4] & 0xff));
		prot_command.write((byte)(data_buffer[5] & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);
		
		//ritorno la risposta
		return data_buffer;
	}

	/**
	 * Logs the first five bytes as unsigned values, tagged OUT for direction 0 and IN otherwise.
	 * It needs at least five bytes; every caller passes a five-byte frame or a reply already
	 * checked to be at least that long.
	 */
	private static void logBuffer(byte[] buffer, int direction){
		String s_flow;
		if(direction==0) s_flow="OUT";
		else s_flow="IN";
		
		StringBuilder out_byte = new StringBuilder(100);
		for(int a_idx=0; a_idx<5; a_idx++){
			out_byte.append(buffer[a_idx]&0xff);
			out_byte.append(" ");
		}
		
		Log.d("USB_SNIF", s_flow+out_byte.toString());
	}

	/**
	 * Sends four queries for slot slot_number+1 and returns six bytes: reply bytes 3 and 4, byte
	 * 4, byte 4, then bytes 3 and 4. data_buffer is not used. The first missing or short reply
	 * stops the sequence and returns null.
	 */
	private static byte[] readSlotCfg(UsbConnection usb_connection, byte[] data_buffer, int slot_number){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x03 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		
		logBuffer(prot_command.toByteArray(), 0);
		usb_connection.tx(prot_command.toByteArray());

		byte[] r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		logBuffer(r, 1);
		return_buffer.write(r[3]);
		return_buffer.write(r[4]);

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x05 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)((slot_number<<3) & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		logBuffer(prot_command.toByteArray(), 0);
		usb_connection.tx(prot_command.toByteArray());
		r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		logBuffer(r, 1);
		return_buffer.write(r[4]);

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x04 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)((slot_number<<3) & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		logBuffer(prot_command.toByteArray(), 0);
		usb_connection.tx(prot_command.toByteArray());
		r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		logBuffer(r, 1);
		return_buffer.write(r[4]);

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x02 & 0xff));
		prot_command.write((byte)((slot_number+1) & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		logBuffer(prot_command.toByteArray(), 0);
		usb_connection.tx(prot_command.toByteArray());
		r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		logBuffer(r, 1);
		
		return_buffer.write(r[3]);
		return_buffer.write(r[4]);
			
		//ritorno la risposta
		return return_buffer.toByteArray();		
	}

	/**
	 * Writes one input value: the channel index in byte 2 and data_buffer[0] in byte 4, the
	 * position readInputCfg reads back. Command 0x27 is the read command 0x07 plus 0x20.
	 */
	private static byte[] sendInputCfg(UsbConnection usb_connection, byte[] data_buffer, int channel_number){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x27 & 0xff));
		prot_command.write((byte)(channel_number & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(data_buffer[0] & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT);		

		//ritorno la risposta
		return data_buffer;
	}
	
	/**
	 * Returns a one-byte array holding reply byte 4, or null when the reply is missing or shorter
	 * than five bytes; data_buffer is not used.
	 */
	private static byte[] readInputCfg(UsbConnection usb_connection, byte[] data_buffer, int channel_number){
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x07 & 0xff));
		prot_command.write((byte)(channel_number & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		byte[] r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		return_buffer.write(r[4]);

		return return_buffer.toByteArray();		
	}
	
	/**
	 * Writes data_buffer[0] and data_buffer[1] into frame bytes 3 and 4, the positions
	 * readOutputCfg returns. It waits five seconds for the reply, which is then discarded.
	 */
	private static byte[] sendOutputCfg(UsbConnection usb_connection, byte[] data_buffer, int channel_number){
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();
                
		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x26 & 0xff));
		prot_command.write((byte)((channel_number<<4) & 0xff));
		prot_command.write((byte)(data_buffer[0] & 0xff));
		prot_command.write((byte)(data_buffer[1] & 0xff));

		for(int i=0; i<5; i++)
			Log.d("OUT"+channel_number, "C: "+prot_command.toByteArray()[i]);

		usb_connection.tx(prot_command.toByteArray());
		usb_connection.rx(READ_TIMEOUT_OUTPUT);		

		//ritorno la risposta
		return data_buffer;
	}
	
	/**
	 * Returns reply bytes 3 and 4 for the channel, or null when the reply is missing or short;
	 * data_buffer is not used.
	 */
	private static byte[] readOutputCfg(UsbConnection usb_connection, byte[] data_buffer, int channel_number){
		ByteArrayOutputStream return_buffer = new ByteArrayOutputStream();
		ByteArrayOutputStream prot_command= new ByteArrayOutputStream();

		prot_command.reset();
		prot_command.write((byte)(0xa0 & 0xff));
		prot_command.write((byte)(0x06 & 0xff));
		// The shift binds tighter than &, so this equals (channel_number<<4) & 0xff, the same
		// addressing sendOutputCfg uses.
		prot_command.write((byte)(channel_number<<4 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));
		prot_command.write((byte)(0x0 & 0xff));

		usb_connection.tx(prot_command.toByteArray());
		byte[] r = usb_connection.rx(READ_TIMEOUT);
		//se non mi risponde ritorno null
		if(r==null || r.length < 5)
			return null;

		return_buffer.write(r[3]);
		return_buffer.write(r[4]);

		return return_buffer.toByteArray();		
	}
	
	/**
	 * An unknown command byte leaves step_result null. process_address is ignored by the send-all,
	 * read-all and password paths, which take everything they need from data_buffer.
	 */
	public static byte[] cmdManagement(byte cmd_byte, UsbConnection usb_obj, byte[] data_buffer, int process_address){
		byte[] step_result=null;
		switch(cmd_byte){
		case CMD_SEND_ALL:
			step_result = sendAllCfg(usb_obj, data_buffer);
			break;
		case CMD_READ_ALL:
			step_result = readAllCfg(usb_obj, data_buffer);
			break;
		case CMD_PSW_MANAGEMT:
			step_result = setUserPassword(usb_obj, data_buffer);
			break;
		case CMD_READ_SLOT:
			step_result = readSlotCfg(usb_obj, data_buffer, process_address);
			break;
		case CMD_SEND_SLOT:
			step_result = sendSlotCfg(usb_obj, data_buffer, process_address);
			break;
		case CMD_READ_INPUT:
			step_result = readInputCfg(usb_obj, data_buffer, process_address);
			break;
		case CMD_SEND_INPUT:
			step_result = sendInputCfg(usb_obj, data_buffer, process_address);
			break;
		case CMD_READ_OUTPUT:
			step_result = readOutputCfg(usb_obj, data_buffer, process_address);
			break;
		case CMD_SEND_OUTPUT:
			step_result = sendOutputCfg(usb_obj, data_buffer, process_address);
			break;
		}

		return step_result;
	}
}
