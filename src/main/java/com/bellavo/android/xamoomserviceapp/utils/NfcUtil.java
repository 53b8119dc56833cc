/*
 * Builds a URL by appending the NFC string to a prefix as a path segment. It writes that URL to
 * the tag through the shared NFCWorker and reports the outcome through OnNfcWrite.
 */
package com.bellavo.android.xamoomserviceapp.utils;

import android.content.Context;
import android.net.Uri;
import android.nfc.Tag;

public class NfcUtil {
  public interface OnNfcWrite {
    void success();
    void failed();
  }

  public static void writeNfcToUrl(Tag tag,
                                   String urlPrefix,
                                   String nfcString,
                                   boolean writeAsReadOnly,
                                   Context context, OnNfcWrite callback) {
    // appendPath percent-encodes the string, so a slash inside it stays within one segment instead
    // of starting another.
    Uri uri = Uri.parse(urlPrefix).buildUpon()
        .appendPath(nfcString)
        .build();
    NFCWorker nfcWorker = NFCWorker.getInstance(context);

    if (nfcWorker.writeUrl(uri.toString(), tag, writeAsReadOnly)) {
      callback.success();
    } else {
      callback.failed();
    }
  }


}
