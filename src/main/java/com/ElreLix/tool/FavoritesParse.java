/*
 * Converts a list of DeviceInfo to and from XML in the app's private file DeviceInfos.xml. The
 * format has a DeviceInfos root with one DeviceInfo element per entry. Each entry carries its name
 * as an attribute and has child elements address, port, username, password, currentchannel and
 * tagname. serialize writes exactly these fields, and parse reads them back in the same layout.
 * Channels, view count, group position and time are not stored, so after a round trip they keep
 * their defaults.
 */
package com.ElreLix.tool;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.ElreLix.bean.DeviceInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class FavoritesParse
{
	/**
	 * Builds the list from pull-parser events. An entry is added only when its closing DeviceInfo
	 * tag is reached. Parse or I/O errors are printed and are not thrown to the caller.
	 */
	public static List<DeviceInfo> parse(InputStream is)
	{
		List<DeviceInfo> infos = null;
		DeviceInfo info = null;
		
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		
		try
		{
			// 设置输入流 并指明编码方式
			parser.setInput(is, "utf-8");
			
			// After setInput the first event is START_DOCUMENT, which creates the list on the
			// first pass.
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						infos = new ArrayList<DeviceInfo>();
						break;
					case XmlPullParser.START_TAG:
						
						if (parser.getName().equals("DeviceInfo"))
						{
							
							info = new DeviceInfo();
							// Reads the name as attribute index 0, so the name must be the first
							// attribute. serialize writes it as the only one.
							info.setName(parser.getAttributeValue(0));
							Log.d("parser", "~~~name " + parser.getAttributeValue(0));
						}
						else if (parser.getName().equals("address"))
						{
							// Moves to the element's text event and reads it there. The next call
							// at the bottom of the loop then lands on this element's END_TAG,
							// which the loop ignores.
							eventType = parser.next();
							info.setAddress(parser.getText());
							
						}
						else if (parser.getName().equals("port"))
						{
							eventType = parser.next();
							// The text must be a decimal integer. Integer.valueOf throws
							// NumberFormatException otherwise, and the catches below do not handle
							// that exception.
							info.setPort(Integer.valueOf(parser.getText()));
						}
						else if (parser.getName().equals("username"))
						{
							eventType = parser.next();
							info.setUserName(parser.getText());
						}
						else if (parser.getName().equals("password"))
						{
							eventType = parser.next();
							info.setPassword(parser.getText());
						} else if (parser.getName().equals("currentchannel"))
						{
							eventType = parser.next();
							info.setCurrentChannel(Integer.valueOf(parser.getText()));
						} else if(parser.getName().equals("tagname")){
						
							
							eventType=parser.next();
							info.setTagName(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("DeviceInfo"))
						{
							infos.add(info);
							// Reset so each following DeviceInfo start tag begins a fresh object.
							info = null;
						}
						break;
				}
				
				eventType = parser.next();
			}
			
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		for (int i = 0; i < infos.size(); i++)
		{
			Log.e("saveinfo", "~~~读取数据  " + infos.get(i).toString());
		}
		
		return infos;
	}
	/**
	 * Builds the whole document in memory, then writes it in one go. MODE_PRIVATE replaces any
	 * earlier content of the file. Errors are printed and not rethrown, so the caller cannot tell
	 * whether the save succeeded.
	 */
	public static void serialize(List<DeviceInfo> infos, Context context)
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "DeviceInfos");

			for (DeviceInfo info : infos) {
				serializer.startTag("", "DeviceInfo");
					// Written as the only attribute, because parse reads the name by position 0.
					serializer.attribute("", "name", info.getName());
					
					serializer.startTag("", "address");
						serializer.text(info.getAddress());
					serializer.endTag("", "address");
					
					serializer.startTag("", "port");
						// Ints are written as decimal text, which parse turns back into numbers
						// with Integer.valueOf.
						serializer.text(String.valueOf(info.getPort()));
					serializer.endTag("", "port");
					
					serializer.startTag("", "username");
						serializer.text(info.getUserName());
					serializer.endTag("", "username");
					
					serializer.startTag("", "password");
						serializer.text(info.getPassword());
					serializer.endTag("", "password");
					
					serializer.startTag("", "currentchannel");
							serializer.text(String.valueOf(info.getCurrentChannel()));
					serializer.endTag("", "currentchannel");
					
					serializer.startTag("", "tagname");
					serializer.text(info.getTagName());
					serializer.endTag("", "tagname");
					
				serializer.endTag("", "DeviceInfo");
			}
			
			serializer.endTag("", "DeviceInfos");

			serializer.endDocument();
			
			// The XML holds passwords, so only its size is logged
			Log.e("parser", "~~~length " + writer.getBuffer().length());

			String XML =  writer.toString();

			try (FileOutputStream fos = context.openFileOutput("DeviceInfos.xml", Context.MODE_PRIVATE)) {
				// Encodes as UTF-8 to match the declared document encoding and the "utf-8" input
				// that parse sets. Try-with-resources closes the stream even if the write fails.
				fos.write(XML.getBytes("UTF-8"));
			}
			
			Log.e("saveinfo", "~~~saveXML  " + XML.length());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
