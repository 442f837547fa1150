package computer;

import app.cloud.ConfigStore;
import app.cloud.LineParser;
import app.cloud.TimeConverter;

import cloud.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the program on the child's computer. It uploads what the real program would, by
 * writing straight into the cloud stand-in's folder, and reads back what the app sent.
 * Usage:
 *   ComputerProgram publish FOLDER PIN SETTINGS.ini EVENTLOG.txt SCREENSHOT.jpg [PASSWORD]
 *   ComputerProgram show FOLDER PIN
 */
public class ComputerProgram {
    public static void main(String[] args) throws Exception {
        File dir = CloudServer.pinFolder(new File(args[1]), args[2]);
        if (args[0].equals("publish")) {
            publish(dir, new File(args[3]), new File(args[4]), new File(args[5]), args.length > 6 ? args[6] : null);
            System.out.println("Published " + args[3] + " for computer " + args[2] + " in " + dir);
        } else {
            for (String line : readSent(dir)) {
                System.out.println(line);
            }
        }
    }

    /**
     * Writes the four files the computer uploads: its settings (enciphered with TimeConverter.key),
     * its event log (UTF-16LE, zipped as logcloud0.log, converted with key 512), the screenshot
     * (converted with key 107) and the screenshot's name, the time it is published. With a password, the settings ask for
     * it and hold it where the app looks for it.
     */
    public static void publish(File dir, File settings, File eventLog, File screenshot, String password) throws Exception {
        dir.mkdirs();
        ConfigStore store = new ConfigStore();
        store.setLines(Files.readAllLines(settings.toPath(), StandardCharsets.UTF_8));
        if (password != null) {
            store.putBoolean("Config", "Password.Enable", true);
            store.putString(hidden("encodedKeyA"), hidden("encodedKeyB"), TimeConverter.encode(password));
        }
        TimeConverter.writeEncrypted(new File(dir, "tb_data_pc_00.dat"), store.toBytes(), TimeConverter.key);

        File zip = File.createTempFile("log", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            out.putNextEntry(new ZipEntry("logcloud0.log"));
            String text = new String(Files.readAllBytes(eventLog.toPath()), StandardCharsets.UTF_8);
            out.write(text.replace("\r\n", "\n").replace("\n", "\r\n").getBytes(StandardCharsets.UTF_16LE));
        } finally {
            out.close();
        }
        TimeConverter.convertFile(zip, new File(dir, "tb_log_pc_00.dat"), (short) 512);
        zip.delete();

        TimeConverter.convertFile(screenshot, new File(dir, "tb_ss_pc_00.dat"), (short) 107);
        Files.write(new File(dir, "tb_ssinfo_pc_00.dat").toPath(),
                LineParser.getDateFormat().format(new Date()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The settings that the app sent, deciphered.
     */
    public static List<String> readSent(File dir) throws IOException {
        return TimeConverter.readEncrypted(new File(dir, "tb_data_cloud_00.dat"), TimeConverter.key);
    }

    /**
     * The password's section and key: the app's own encoded names, decoded as the app does.
     */
    static String hidden(String fieldName) throws Exception {
        Field field = Class.forName("com.lorleza.android.timebosscloud.AppData.ConfigManager").getDeclaredField(fieldName);
        field.setAccessible(true);
        return TimeConverter.decode((String) field.get(null));
    }
}
