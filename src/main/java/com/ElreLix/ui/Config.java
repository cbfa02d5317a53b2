/*
 * Stores the device list, the per-slot play history, the per-slot auto-play flags and the chosen
 * canvas value, each in its own SharedPreferences file. The device-list and history readers take
 * the preference map's string form, strip the braces, split entries on "," and key from value on
 * "=", then split each value on "#" into fields. The device list is keyed by the URI-encoded
 * device name and holds address#user#password#port#channelCount#time. The history is keyed by view
 * count. The readers rebuild DeviceInfo objects from those fields. The auto-play flags are keyed
 * "0" to "8", and the canvas is one string whose default is 4.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import com.ElreLix.bean.DeviceInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Config {

    /**
     * Absolute external-storage directories, each ending in a slash so a file name can be appended
     * directly.
     */
    public static final String MAP_DIR = "/sdcard/DvrPad/map_bg/";
    public static final String UserVideoDir = "/sdcard/DvrPad/video_record/";
    public static final String UserImageDir = "/sdcard/DvrPad/snap_shot/";
    /**
     * Shared by both ReadDeviceList overloads. ReadDeviceList(Context) clears it before reading,
     * and the test overload appends to entries already held from earlier calls.
     */
    private static List<DeviceInfo> list = new ArrayList<DeviceInfo>();


    /**
     * Separate preference file names, so that clearing one file, as the history and auto-play
     * writers do, leaves the others untouched.
     */
    static String PREFS_NAME = "Note.sample.roiding.com.info8";
    static String SET_INFO = "Note.sample.roiding.com.set8";// 保存历史的播放
    static String SET_INFO_SECONDE = "Note.sample.roiding.com.set.auto8";

    static String CANVAS = "Note.sample.roiding.com.set.cavas";

    //测试用
    public static List<DeviceInfo> ReadDeviceList() {
        // Adds two fixed 16-channel devices without clearing first, so the returned list grows by
        // two on each call: after three calls it holds six.
        for (int i = 0; i < 2; i++) {
            DeviceInfo info = new DeviceInfo(16);

            info.Name = "测试帐号" + i;
            info.Address = "192.168.10.249";
            info.UserName = "admin";
            info.Password = "123456";
            info.Port = 8101;
            System.out.println("得到了DeviceInfo" + info.getName());

            list.add(info);

        }

        return list;
    }

    /**
     * Returns the shared static list itself, so every caller holds the same object, and a later
     * call empties and refills it under them.
     */
    public static List<DeviceInfo> ReadDeviceList(Context context) {
        list.clear();
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            // Parses the map's toString form, "{k1=v1, k2=v2}", instead of iterating entries; the
            // names and fields are URI-encoded, so a comma or "=" in them splits nowhere.
            String alls = settings.getAll().toString();
            // Drops the surrounding braces; an empty preference file prints as "{}" and becomes
            // "", which returns the empty list.
            String all = alls.substring(1, alls.length() - 1);
            System.out.println("all" + all);
            if (all == null || all.equals(""))
                return list;
            // Map toString joins entries with ", ", so every piece after the first starts with a
            // space, which the trim of the key removes.
            String[] strall = all.split(",");
            for (int i = 0; i < strall.length; i++) {
                String[] one = strall[i].split("=");
                // An entry without "=" or with nothing after it yields no device.
                if (one.length > 0) {
                    String key = Uri.decode(one[0].trim()); //names
                    if(one.length>1){
                        // Fields in order: address, user name, password, port, channel count,
                        // time; the text fields are still URI-encoded at this point.
                        String[] value = one[1].split("#");  //values
                        // Only value[4], the channel count, is matched against 4, 8, 16 or 32, so
                        // an address, user name or password equal to one of these strings creates
                        // no device.
                        if (value.length > 4) {
                            // A channel count outside 4, 8, 16 and 32, such as "12", drops the
                            // entry without any message.
                            if (value[4].equalsIgnoreCase("8")) { //8
                                DeviceInfo info8 = new DeviceInfo(8);
                                setValueToDevice(info8, value, key);
                                list.add(info8);
                            } else if (value[4].equalsIgnoreCase("4")) {//4
                                DeviceInfo info4 = new DeviceInfo(4);
                                setValueToDevice(info4, value, key);
                                list.add(info4);
                            } else if (value[4].equalsIgnoreCase("16")) {//16
                                DeviceInfo info16 = new DeviceInfo(16);
                                setValueToDevice(info16, value, key);
                                list.add(info16);
                            } else if (value[4].equalsIgnoreCase("32")) {//32
                                DeviceInfo info32 = new DeviceInfo(32);
                                setValueToDevice(info32, value, key);
                                list.add(info32);
                            }
                        }
                    }


                }

            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric port, stops the loop; the devices added before it
            // remain in the returned list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Needs at least six fields, because value[5] is read; fewer throws
     * ArrayIndexOutOfBoundsException to the caller. The key is set as given because ReadDeviceList
     * has already decoded it, while address, user and password are decoded here and the port must
     * parse as an integer.
     */
    public static void setValueToDevice(DeviceInfo info, String[] value, String key) {
        info.setAddress(Uri.decode(value[0]));
        info.setName(key);
        info.setUserName(Uri.decode(value[1]));
        info.setPassword(Uri.decode(value[2]));
        info.setPort(Integer.parseInt(value[3]));
        if (!value[5].equals(""))
            info.setTime(value[5]);
    }


    //添加
    public static void WriteDeviceList(DeviceInfo info) {
        // Builds an XML document with an info element holding key (the name) and value
        // (address#user#password#port), without URI encoding and without channel count or time.
        XmlSerializer serialzer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serialzer.setOutput(writer);
            serialzer.startDocument("UTF-8", true);
            serialzer.startTag(null, "info");
            serialzer.startTag("", "key");
            serialzer.text(info.getName());
            serialzer.endTag("", "key");
            serialzer.startTag("", "value");
            serialzer.text(info.getAddress() + "#" + info.getUserName() + "#" + info.getPassword() + "#" + info.getPort());
            serialzer.endTag("", "value");
            serialzer.endTag("", "info");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void WriteDeviceList(List<DeviceInfo> deviceList, Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.clear().commit();

        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            System.out.println("写入的时间是：" + info.getTime());
            editor.putString(Uri.encode(info.getName()), Uri.encode(info.getAddress()) + "#" + Uri.encode(info.getUserName()) + "#" + Uri.encode(info.getPassword()) + "#" + info.getPort() + "#" + info.getChannels().length + "#" + info.getTime());
        }
        editor.commit();
    }


    // 添加历史记录的信息
    public static void WriteDeviceListHistory(List<DeviceInfo> deviceList, Context context) {
        // The old history is committed away before writing, so slots missing from deviceList do
        // not survive.
        SharedPreferences settinginfo = context.getSharedPreferences(SET_INFO, 0);
        Config.clearData(settinginfo);
        SharedPreferences.Editor editor = settinginfo.edit();

        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            // View count -1 marks an empty slot and is not stored; two devices with the same view
            // count share one key, and the later one wins.
            if (info.getViewCount() != -1)
                editor.putString(
                        String.valueOf(info.getViewCount()),
                        Uri.encode(info.getName()) + "#" + Uri.encode(info.getAddress()) + "#" + Uri.encode(info.getUserName()) + "#" + Uri.encode(info.getPassword()) + "#"
                                + info.getPort() + "#" + info.getCurrentChannel() + "#" + info.getGroupposition() + "#"
                                + info.getTime());
        }

        editor.commit();

    }


    // 读取历史的信息
    public static List<DeviceInfo> ReadDeviceListHistory(Context context) {
        // Returns a new list, not the static field. When fewer than nine entries are stored it is
        // padded to nine; if parsing throws, the entries read so far come back unpadded.
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();

        try {
            SharedPreferences settings = context.getSharedPreferences(SET_INFO, 0);
            String alls = settings.getAll().toString();
            String all = alls.substring(1, alls.length() - 1);

            if (all == null || all.equals("")) {
                // Placeholders use view count -1, the value WriteDeviceListHistory skips, so they
                // are never written back as real slots.
                for (int i = 0; i < 9; i++) {
                    DeviceInfo info1 = new DeviceInfo();
                    info1.setViewCount(-1);
                    info1.setCurrentChannel(-1);
                    info1.setAutoPlay(false);
                    list.add(info1);
                }
                return list;
            }

            // Entries arrive in the map's iteration order, not sorted by view count; each entry
            // keeps its slot only in its view-count field.
            String[] strall = all.split(",");
            for (int i = 0; i < strall.length; i++) {
                DeviceInfo infos = new DeviceInfo();
                String[] one = strall[i].split("=");
                String key = one[0]; // viewcount
                // Stored layout is name#address#user#password#port#channel#group#time, the text
                // fields URI-encoded; the time field is not read back.
                String[] value = one[1].split("#"); // values
                infos.setViewCount(Integer.parseInt(key.trim()));
                if (value.length > 0) {
                    infos.setName(Uri.decode(value[0]));
                }
                if (value.length > 1)
                    infos.setAddress(Uri.decode(value[1]));// 把地址赋予

                if (value.length > 2)
                    infos.setUserName(Uri.decode(value[2]));
                if (value.length > 3)

                    infos.setPassword(Uri.decode(value[3]));
                if (value.length > 4)

                    infos.setPort(Integer.parseInt(value[4]));
                if (value.length > 5)
                    infos.setCurrentChannel(Integer.parseInt(value[5]));

                if (value.length > 6)
                    infos.setGroupposition(Integer.parseInt(value[6]));
                list.add(infos);
            }
            if (list.size() < 9) {
                // Pads to nine entries; for example, three read entries give 3 + 6 = 9.
                for (int i = list.size(); i < 9; i++) {
                    DeviceInfo info1 = new DeviceInfo();
                    info1.setViewCount(-1);
                    info1.setCurrentChannel(-1);
                    info1.setAutoPlay(false);
                    list.add(info1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * commit writes synchronously, so the clear is complete before the caller opens its own
     * editor.
     */
    public static void clearData(SharedPreferences dataBase) {
        dataBase.edit().clear().commit();
    }

    // 添加是否开始自动播放的配置，实现自动播放的功能。
    public static void WriteAutoPlay(boolean[] auto, Context context) {
        SharedPreferences settinginfo = context.getSharedPreferences(SET_INFO_SECONDE, 0);
        Config.clearData(settinginfo);
        SharedPreferences.Editor editor = settinginfo.edit();

        // Writes exactly nine flags keyed "0" to "8"; auto must have at least nine elements or
        // this throws.
        for (int i = 0; i < 9; i++) {
            editor.putString(
                    String.valueOf(i), String.valueOf(auto[i]));

        }
        editor.commit();

    }

    // 读取配置的xml文件中的是否自动播放的值
    public static boolean[] readAutoPlay(Context context) {
        // Sixteen slots while only nine are written, so indexes 9 to 15 stay false. A stored key
        // outside 0 to 15 would throw, and nothing here catches it.
        boolean[] IsAuto = new boolean[16];
        SharedPreferences settinginfo = context.getSharedPreferences(SET_INFO_SECONDE, 0);
        String alls = settinginfo.getAll().toString();
        String all = alls.substring(1, alls.length() - 1);

        if (all == null || all.equals("")) {
            for (int i = 0; i < IsAuto.length; i++) {
                IsAuto[i] = false;
            }
        } else {
            String[] strall = all.split(",");
            for (int i = 0; i < strall.length; i++) {
                String[] one = strall[i].split("=");
                String key = one[0]; // key
                String value = one[1].trim();
                // Trimmed because every entry after the first begins with the space that follows
                // the comma.
                int index = Integer.parseInt(key.trim());

                IsAuto[index] = Boolean.parseBoolean(value);


            }
        }


        return IsAuto;


    }

    //存储Canvase
    public static void savaCanvase(int i, Context context) {
        // Stored as a string under "Canvase" and parsed back by readCanvas.
        SharedPreferences canvase = context.getSharedPreferences(CANVAS, 0);
        SharedPreferences.Editor editor = canvase.edit();
        editor.putString("Canvase", String.valueOf(i));
        editor.commit();
    }

    //存取Canvas
    public static int readCanvas(Context context) {
        SharedPreferences canvase = context.getSharedPreferences(CANVAS, 0);
        String canvasValue = canvase.getString("Canvase", "").trim();
        if (canvasValue.equals("")) {
            // Default when nothing was saved; a stored value that is not numeric throws
            // NumberFormatException to the caller.
            return 4;
        }
        return Integer.parseInt(canvasValue);
    }


}
