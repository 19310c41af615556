/*
 * Saves and loads a LocaleConfiguration in a private app file as two UTF strings followed by two
 * booleans, and reads them back in the same order. Errors are swallowed, so neither method tells
 * the caller whether it worked.
 */
package com.selvenex.monitor.struct;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ConfigMgr {
	private static final String PREFERENCES = "launcher.selvenex";
	public static void writeConfiguration(Context context, LocaleConfiguration configuration){
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(context.openFileOutput(PREFERENCES, Context.MODE_PRIVATE));
			out.writeUTF(configuration.mstrUser);
			out.writeUTF(configuration.mstrPassword);
			out.writeBoolean(configuration.mbAutoLogin);
			out.writeBoolean(configuration.mbFirstLogin);
			out.flush();
		} catch (FileNotFoundException e) {
			return;
		}  catch (IOException e) {
			// A failed write, such as a string over 65535 encoded bytes, deletes the file so no
			// partial record is left.
			context.getFileStreamPath(PREFERENCES).delete();
		}
		finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public static void readConfiguration(Context context, LocaleConfiguration configuration){
		DataInputStream in = null;
		try {
			in = new DataInputStream(context.openFileInput(PREFERENCES));
			// If reading stops early, fields already read keep their new values and the rest keep
			// what the caller set.
			configuration.mstrUser = in.readUTF();
			configuration.mstrPassword = in.readUTF();
			configuration.mbAutoLogin = in.readBoolean();
			configuration.mbFirstLogin = in.readBoolean();
		} catch (FileNotFoundException e) {
			return;
		}  catch (IOException e) {
		}
		finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
}
