/*
 * Keeps the user's settings as strings in the java.util.prefs user node for this package. Every
 * getter falls back to its default and every setter does nothing while no node is open. init()
 * must run first to open the node; if the Preferences class cannot be loaded or the node cannot be
 * obtained, the node stays null for the whole run. Integer settings are stored as their decimal
 * text.
 */
package com.lanretix.euclid;

import java.util.prefs.Preferences;

public class Prefs
{
   public static void init()
   {
      // The instance is thrown away; construction is only for its side effect of setting the
      // static s_prefs.
      new Prefs();
   }

   private Prefs()
   {
      try
      {
         // Checking for the class first lets the settings fall back to defaults on a runtime
         // without the preferences package.
         Class.forName("java.util.prefs.Preferences");
      }
      catch (ClassNotFoundException e1)
      {
         s_prefs = null;
         return;
      }
      catch (Exception ex)
      {
         s_prefs = null;
         return;
      }
      try
      {
         s_prefs = Preferences.userNodeForPackage(this.getClass());
      }
      catch( Exception ex )
      {
         s_prefs = null;
      }
   }

   public static int getInt(String key, int defaultValue)
   {
      String returnVal = getString(key, Integer.toString(defaultValue));
      // Integer.parseInt throws NumberFormatException if the stored text is not a decimal int.
      return Integer.parseInt(returnVal);
   }

   public static String getString(String key, String defaultValue)
   {
      if ( s_prefs == null )
         return defaultValue;
      return s_prefs.get(key, defaultValue);
   }

   public static void setInt(String key, int value )
   {
      setString(key,Integer.toString(value));
   }

   public static void setString(String key, String value)
   {
      if ( s_prefs != null )
         s_prefs.put(key, value);
   }

   public static String getRegCode()
   {
      return getString(KEY_REG_CODE, "");
   }
   public static String getChooserDir()
   {
      return getString(KEY_CHOOSER_DIR, "./");
   }
   public static String getUserName()
   {
      return getString(KEY_USER_NAME, "");
   }
   public static void setUserName(String userName)
   {
      setString(KEY_USER_NAME, userName);
   }
   public static void setRegCode(String regCode)
   {
      setString(KEY_REG_CODE, regCode);
   }
   public static void setChooserDir(String chooserDir)
   {
      setString(KEY_CHOOSER_DIR, chooserDir);
   }

   /**
    * Shared by all the static accessors; it stays null until init() has opened a node.
    */
   private static Preferences s_prefs = null;

   private final static String KEY_USER_NAME = "UserName";
   private final static String KEY_REG_CODE = "RegCode2";
   private final static String KEY_PRECISION = "Precision";
   private final static String KEY_BASE = "Base";
   private final static String KEY_CHOOSER_DIR = "ChooserDir";

   public static void setPrecision(int precision)
   {
      setInt(KEY_PRECISION,precision);
   }
   public static int getPrecision()
   {
      // Returns 10 when no precision has been saved or the node is unavailable.
      return getInt(KEY_PRECISION,10);
   }
}
