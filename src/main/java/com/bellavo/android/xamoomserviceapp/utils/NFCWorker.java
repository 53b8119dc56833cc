package com.bellavo.android.xamoomserviceapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;

import java.io.IOException;

/**
 * Writes NDEF messages to NFC tags and reports problems to the user as toasts.
 */
public class NFCWorker {

  // Context used to show toasts
  private Context mContext;
  // instance variable for singleton
  private static NFCWorker mInstance = null;

  /**
   * Singleton to get the instance of NFCWorker
   */
  public static NFCWorker getInstance(Context context) {
    // First context wins; it is kept for toasts, so passing an activity keeps it alive as long as
    // the process.
    if (mInstance == null) {
      mInstance = new NFCWorker(context);
    }
    return mInstance;
  }

  /**
   * @param context the context
   */
  public NFCWorker(Context context) {
    mContext = context;
  }

  /**
   * Encodes the url as a single uri record and writes it to the tag.
   * Plays a beep if writing was successful.
   *
   * @param uri           the url you want to write to tag
   * @param nfc           your tag
   * @param makeReadOnly  make tag read only after writing (not reversible)
   * @return              true if writing was successful, false if not
   */
  public boolean writeUrl(String uri, Tag nfc, boolean makeReadOnly) {
    // The tag holds exactly one URI record.
    NdefRecord uriRecord = NdefRecord.createUri(uri);
    NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] {uriRecord});

    if (writeTag(ndefMessage,nfc, makeReadOnly)) {
      Log.i(MainActivity.TAG, "Wrote NFC successfull.");

      // The beep plays at full volume; the generator is released once it has played.
      final ToneGenerator toneGenerator = new ToneGenerator(AudioManager
          .STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
      toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          toneGenerator.release();
        }
      }, 1000);

      return true;
    } else {
      Log.e(MainActivity.TAG, "Fail writing NFC.");
      return false;
    }
  }

  /**
   * Writes the specified NdefMessage to the Tag.
   *
   * @param ndefMessage    the message to write to nfs tag
   * @param nfc            the nfc tag object
   * @param makeReadOnly   make tag read only after writing (not reversible)
   * @return               true if writing was successful, false if not
   */
  public boolean writeTag(NdefMessage ndefMessage, Tag nfc, boolean makeReadOnly) {
    Ndef ndefTag = null;
    NdefFormatable format = null;
    // Size of the fully encoded message, compared against the tag capacity before writing.
    int size = ndefMessage.toByteArray().length;

    try {
      ndefTag = Ndef.get(nfc);

      if (ndefTag != null) {
        // The connection is closed in finally, whichever way this returns.
        ndefTag.connect();

        if (!ndefTag.isWritable()) {
          Toast.makeText(mContext, R.string.nfc_error_not_writable, Toast.LENGTH_SHORT).show();
          return false;
        }

        // check if nfc tag get big enough
        if (ndefTag.getMaxSize() < size) {
          Toast.makeText(mContext, R.string.nfc_error_too_small, Toast.LENGTH_SHORT).show();
          return false;
        }

        ndefTag.writeNdefMessage(ndefMessage);

        // The toast about missing read-only support shows only when read-only was asked for; the
        // write still counts as success.
        if (ndefTag.canMakeReadOnly()) {
          if (makeReadOnly) {
            ndefTag.makeReadOnly();
          }
        } else if (makeReadOnly) {
          Toast.makeText(mContext, R.string.nfc_error_readonly_support, Toast.LENGTH_SHORT).show();
        }

        return true;
      } else {
        // try to format
        format = NdefFormatable.get(nfc);
        if (format != null) {
          try {
            format.connect();

            // A tag can be formatted only once, so read-only is set in that same format.
            if (makeReadOnly) {
              format.formatReadOnly(ndefMessage);
            } else {
              format.format(ndefMessage);
            }
            return true;
          } catch (IOException e) {
            // formatting failed silently
            return false;
          }
        } else {
          return false;
        }
      }
    } catch (IOException e) {
      // Every I/O or format failure shows the same message and falls through to false.
      Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
    } catch (FormatException e) {
      Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
    } finally {
      // Closes whichever tag connection is still open, so the tag takes further I/O.
      try {
        if (ndefTag != null && ndefTag.isConnected()) {
          ndefTag.close();
        }
        if (format != null && format.isConnected()) {
          format.close();
        }
      } catch (IOException e) {
        // The tag has left the field; there is nothing left to close.
      }
    }

    return false;
  }
}
