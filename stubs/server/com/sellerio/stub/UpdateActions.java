/*
 * Part of the shop server's stand-in (see ShopServer): the app's update description at
 * /update.xml, the template stubs/server/update.xml filled in from the row of the table "update".
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class UpdateActions {

	static byte[] updateXml(ShopServer s, String host) throws IOException {
		String xml = new String(Files.readAllBytes(new File(ShopServer.DIR, "update.xml").toPath()), StandardCharsets.UTF_8);
		synchronized (s) {
			JSONObject row = s.table("update").getJSONObject(0);
			for (String key : row.keySet()) {
				String value = row.getString(key);
				if (key.equals("downloadUrl")) {
					value = "http://" + host + value; // the row holds the path on this server
				}
				xml = xml.replace("{" + key + "}", value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
		}
		return xml.getBytes(StandardCharsets.UTF_8);
	}
}
