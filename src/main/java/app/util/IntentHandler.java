/*
 * Declares a single callback that receives an Intent for handling.
 */
package app.util;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
