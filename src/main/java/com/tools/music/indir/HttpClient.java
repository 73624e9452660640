/*
 * Sends the JSON as a UTF-8 request body to the address and reads the whole reply into a string,
 * also decoded as UTF-8. Any exception is printed and turns into "". That includes a failed
 * connection and the IOException that getInputStream throws for an error status.
 */
package com.tools.music.indir;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON object to one of the app's services and hands back the reply's body, or "" when
 * the post fails: every caller splits the reply and takes a single field as no answer.
 */
public class HttpClient {

	public static String SendHttpPost2(String adres, JSONObject jsonObjSend) {
		try {
			HttpURLConnection baglanti = (HttpURLConnection) new URL(adres).openConnection();
			// Asking for output turns the default GET into a POST once getOutputStream is called.
			baglanti.setDoOutput(true);
			baglanti.setRequestProperty("Content-Type", "application/json");
			OutputStream out = baglanti.getOutputStream();
			out.write(jsonObjSend.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = baglanti.getInputStream();
			ByteArrayOutputStream cevap = new ByteArrayOutputStream();
			// Reads 4096-byte chunks until read returns -1, so a reply of any length is kept whole
			// before decoding.
			byte[] tampon = new byte[4096];
			int n;
			while ((n = in.read(tampon)) != -1) {
				cevap.write(tampon, 0, n);
			}
			in.close();
			return cevap.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
