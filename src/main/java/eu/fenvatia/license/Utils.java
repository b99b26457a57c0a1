/*
 * Static helpers that read a whole file as UTF-8 text, make random UUID strings used as entity
 * ids, and list this machine's network hardware addresses as hyphen-separated upper-case hex.
 */
package eu.fenvatia.license;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Utils {

	public static String readAllText(File file) throws IOException{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static String createGuid(){
		return UUID.randomUUID().toString();
	}

	/**
	 * Hardware addresses of this machine's network interfaces, e.g. 02-FC-00-00-00-01
	 */
	public static List<String> getMACAddress() throws IOException{
		List<String> ret = new ArrayList<String>();
		
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
			byte[] mac = ni.getHardwareAddress();
			// Interfaces that report no hardware address, null or empty, are skipped, so the
			// returned list can be empty.
			if (mac == null || mac.length == 0)
				continue;
			
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++){
				// Only the first byte has no leading hyphen; %X formats a negative byte as its
				// unsigned value, so the byte -4 prints as FC.
				sb.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
			}
			ret.add(sb.toString());
		}
		
		return ret;
	}
}
