/*
 * Static helpers for reading text and numbers from views, checking external storage state and
 * opening a URI in another app. The reading helpers swallow every exception and fall back to an
 * empty string or a default number instead of failing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {
    /**
     * Returns the first line after trimming, so "ab\r\ncd" becomes "ab\n\ncd" and yields "ab".
     * Empty text or any exception gives "".
     */
    public static String getFirstLine(EditText editText) {
        try {
            String s = editText.getText().toString();
          if (!s.isEmpty()) {
            String editString = s.trim();
            // Turning carriage returns into newlines lets one indexOf find the break for both
            // Windows and Unix line endings.
            editString = editString.replace('\r', '\n');
            int pos = editString.indexOf('\n');
            if (pos > 0) {
              return editString.substring(0, pos);
            } else {
              return editString;
            }
          }
        } catch (Exception e) {
        }
      return "";
    }

    public static int getIntValue(TextView view) {
        return getIntValueOr(view, 0);
    }

    /**
     * Any failure, including empty or non-numeric text or a null view, yields the fallback.
     */
    public static int getIntValueOr(TextView view, int fallback) {
        try {
            return Integer.parseInt(view.getText().toString());
        } catch (Exception e) {
        }
        return fallback;
    }

    /**
     * The literal "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    public static boolean isSdCardMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * If no installed app can handle the parsed URI, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openUrl(Context context, String addr) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
        context.startActivity(intent);
    }
}
