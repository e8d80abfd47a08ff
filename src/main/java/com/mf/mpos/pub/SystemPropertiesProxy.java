/*
 * Reads and writes Android system properties by calling android.os.SystemProperties through
 * reflection. Each getter loads that class through the caller's Context class loader, finds the
 * overload whose parameter types match, and invokes it with the key and the default. A failure
 * other than IllegalArgumentException is swallowed: getters return the empty string or the
 * supplied default, and set does nothing. The methods keep no state between calls.
 */
package com.mf.mpos.pub;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class SystemPropertiesProxy {
	/**
	 * Returns the property value, or the empty string when any step fails, for example when the
	 * class or method is not found or key is null (new String(null) throws NullPointerException,
	 * caught below).
	 */
	public static String get(Context context, String key) throws IllegalArgumentException {
		String ret = "";
		try {

			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;

			Method get = SystemProperties.getMethod("get", typeArgs);

			//参数
			Object[] valueArgs = new Object[1];
			valueArgs[0] = new String(key);
			ret = (String)get.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

			ret = "";
		}
		return ret;
	}

	/**
	 * Uses the two-argument get so the platform supplies def for an unset key; def is also
	 * returned on any caught failure.
	 */
	public static String get(Context context, String key, String def) throws IllegalArgumentException {
		String ret = def;
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = String.class;

			Method get = SystemProperties.getMethod("get", typeArgs);			

			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String(key);
			valueArgs[1] = new String(def);
			ret = (String)get.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

			ret = def;
		}
		return ret;
	}

	public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
		Integer ret = def;
		try {


			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			// The primitive int.class is needed because getMethod matches parameter types exactly,
			// so Integer.class would not find the overload; getLong and getBoolean rely on the
			// same rule.
			typeArgs[1] = int.class;

			Method getInt = SystemProperties.getMethod("getInt", typeArgs);

			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String(key);
			valueArgs[1] = new Integer(def);
			ret = (Integer)getInt.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

			ret = def;
		}
		return ret;
	}

	public static Long getLong(Context context, String key, long def) throws IllegalArgumentException {
		Long ret = def;
		try {

			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = long.class;

			Method getLong = SystemProperties.getMethod("getLong", typeArgs);

			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String(key);
			valueArgs[1] = new Long(def);
			ret = (Long)getLong.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

			ret = def;
		}
		return ret;
	}

	public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
		Boolean ret = def;
		try {

			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = boolean.class;

			Method getBoolean = SystemProperties.getMethod("getBoolean", typeArgs);

			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String(key);
			valueArgs[1] = new Boolean(def);
			ret = (Boolean)getBoolean.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

			ret = def;
		}
		return ret;
	}

	/**
	 * Every failure except IllegalArgumentException is ignored, so a caller cannot tell whether
	 * the write took effect.
	 */
	public static void set(Context context, String key, String val) throws IllegalArgumentException {
		try {

			try {
				// Opens and closes a DexFile on the Settings package before the lookup; an
				// IOException here is ignored and the write still proceeds.
				new DexFile(new File("/system/app/Settings.apk")).close();
			} catch (IOException e) {
			}
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class SystemProperties = Class.forName("android.os.SystemProperties");//获取SystemProperties

			//参数类型
			@SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = String.class;

			Method set = SystemProperties.getMethod("set", typeArgs);

			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String(key);
			valueArgs[1] = new String(val);
			set.invoke(SystemProperties, valueArgs);
		}
		catch(IllegalArgumentException iAE) {
			throw iAE;
		}
		catch(Exception e) {

		}
	}
}
