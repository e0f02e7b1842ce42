package com.brilerel.link.ble;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the saved link configuration.
 */
public class SPUtils {

  public static final String CONFIG_FILE = "vrlink_config.txt";

  // Returns the configuration's text, or null when none is saved.
  public static String readFromConfigFile() {
    File file = new File(Environment.getExternalStorageDirectory(), CONFIG_FILE);
    try {
      String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      Log.i("SPUtils", "config: " + config);
      return config;
    } catch (IOException e) {
      Log.i("SPUtils", "no config in " + file);
      return null;
    }
  }
}
