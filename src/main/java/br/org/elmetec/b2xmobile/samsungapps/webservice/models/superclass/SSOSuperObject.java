/*
 * Base class that gives SSO models a reflective debug dump. printFields walks the fields declared
 * by the concrete class and skips the names in SKIPPABLE_FIELDS. Values that are themselves
 * SSOSuperObject are dumped by recursion, one indent level deeper. Any caught reflection failure
 * throws away the partial text and falls back to Object.toString.
 */
package br.org.elmetec.b2xmobile.samsungapps.webservice.models.superclass;

import android.annotation.SuppressLint;

import br.org.elmetec.b2xmobile.util.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;

/**
 * Superclass to models of the SSO API.
 */
public abstract class SSOSuperObject implements Serializable {

	private static final long serialVersionUID = -8145222490222680600L;
	private static final String IDENTATION_STRING = "    ";
	/**
	 * shouldPrintField compares these names ignoring case.
	 */
	private static final String[] SKIPPABLE_FIELDS = {
		"SKIPPABLE_FIELDS",
		"IDENTATION_STRING",
		"identation",
		"serialVersionUID",
	};

	public static boolean shouldPrintField(String field) {
		boolean output = true;
		for(String skippable : SKIPPABLE_FIELDS) {
			if(skippable.equalsIgnoreCase(field)) {
				output = false;
				break;
			}
		}
		return output;
	}

	/**
	 * Nesting depth. The parent sets it to its own depth plus one just before dumping a child, and
	 * it is 0 for the top-level object.
	 */
	public int identation;

	@SuppressLint("DefaultLocale") public String printFields() {
		boolean error = false;
		StringBuffer output = new StringBuffer();
		String identation = "";
		// The loop runs identation+1 times. At depth 1 the prefix is 8 spaces; the "--ClassName"
		// header gets it once and each field line gets it twice, so 16 spaces.
		for(int idx = 0; idx <= this.identation; idx++) {
			output.append(IDENTATION_STRING);
		}
		identation = output.toString();

		try {
			output.append("--");
			output.append(this.getClass().getSimpleName());
			// Only the runtime class's own fields are walked; fields inherited from superclasses
			// are not listed.
			for(Field field : getClass().getDeclaredFields()) {
				AccessController.doPrivileged(createPrivilegedAction(field));
				String fieldName = field.getName();
				if(shouldPrintField(fieldName)) {
					Object value = field.get(this);
					if (value instanceof SSOSuperObject) {
						SSOSuperObject superObject = (SSOSuperObject) value;
						superObject.identation = this.identation + 1;
						output.append(superObject.printFields());
					} else {
						String realValue = null;
						if(value == null) {
							realValue = "null";
						} else if(fieldName.contains("YNFlag")) {
							// Fields whose names contain "YNFlag" are printed through their getter
							// instead of the raw value, for example "useYNFlag" calls
							// getUseYNFlag(). A missing getter throws NoSuchMethodException, which
							// triggers the fallback.
							String methodName = "get"+String.valueOf(fieldName.charAt(0)).toUpperCase(Locale.getDefault())+fieldName.substring(1);
							Method method = this.getClass().getMethod(methodName);
							realValue = method.invoke(this).toString();
						} else {
							realValue = value.toString();
						}
						output.append(identation);
						output.append(identation);
						output.append(fieldName);
						output.append(" => ");
						output.append(realValue);
					}
				}
				// This is appended for skipped fields as well, so each declared field adds one
				// line break.
				output.append(System.getProperty("line.separator"));
			}
		} catch (IllegalArgumentException e) {
			error = true;
			Logger.error(e);
		} catch (IllegalAccessException e) {
			error = true;
			Logger.error(e);
		} catch (NoSuchMethodException e) {
			error = true;
			Logger.error(e);
		} catch (InvocationTargetException e) {
			error = true;
			Logger.error(e);
		}
		String result = null;
		if(error || output.length() <= 0) {
			result = super.toString();
		} else {
			result = output.toString();
		}
		return result;
	}

	/**
	 * Makes private fields readable by field.get, inside a privileged block.
	 */
	private PrivilegedAction<Void> createPrivilegedAction(final Field field) {
		return new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				field.setAccessible(true);
				return null;
			}
		};
	}
}
