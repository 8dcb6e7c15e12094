/*
 * Reads an object's state by reflection. The walk starts at the object's own class and climbs
 * through each superclass, collecting non-static fields and non-static, parameterless methods
 * whose name starts with get in any case. It keeps only values whose runtime class is a boxed
 * primitive, Void or String, keyed by member name. Superclasses are read later, so one of their
 * members overwrites a same-named subclass entry. An error on one member is logged and skipped.
 * Any other exception ends the walk and returns what was gathered so far.
 */
package com.garsavio.android.ui;

import android.view.View;

import com.garsavio.util.GarsavioLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Properties;

public class DynamicCapabilitiesAdapter implements IPropertiesAdapter {
	/**
	 * Built once at class load. The check is exact class equality, which suffices because every
	 * listed class is final.
	 */
	private static final HashSet<Class<?>> WRAPPER_TYPES = getWrapperTypes(); 

		
	
	@Override
	public Properties Read(View view) {
		return Read((Object)view);
	}
	public Properties Read(Object view) {
		Properties p = new Properties();
		try {
			Class<?> c = view.getClass();
			while ( c != null ) {
				// getDeclared* returns only a class's own members, so climbing the hierarchy is
				// what reaches inherited private fields.
				p = ExtractFields(c.getDeclaredFields(), view, p);
				p = ExtractMethods(c.getDeclaredMethods(), view, p);
				c = c.getSuperclass();
			}
		} catch ( Exception exc ) {
			GarsavioLog.error( exc );
		}
		return p;
	}
	private Properties ExtractFields( Field[] declaredFields, Object instance, Properties p ) {
		for ( Field f : declaredFields ) {
			if ( !f.isAccessible() )
				f.setAccessible(true);
			try {
				if ( Modifier.isStatic( f.getModifiers() ) )
					continue;
				Object o = f.get( instance );
				// Null values and objects of any other type are skipped; Properties could not
				// store a null anyway.
				if ( ( o != null ) && isWrapperType( o.getClass() ) ) {
					p.put( f.getName(), o );
				}
			} catch (IllegalArgumentException ex) {
				GarsavioLog.error( ex );
			} catch (IllegalAccessException ex) {
				GarsavioLog.error(ex);
			}
		}
		return p;
	}
	private Properties ExtractMethods( Method[] declaredMethods, Object instance, Properties p ) {
		for ( Method m : declaredMethods ) {
			// The lowercase check lets names like getX and GETX pass, and also a method named just
			// get.
			if ( ( m.getParameterTypes().length != 0 ) || !m.getName().toLowerCase().startsWith("get") )
				continue;
			try {
				if ( Modifier.isStatic( m.getModifiers() ) )
					continue;
				if ( !m.isAccessible() ) {
					m.setAccessible(true);
				} 
				// The getter runs the view's own code; an exception it throws arrives wrapped in
				// InvocationTargetException and is logged.
				Object o = m.invoke(instance, (Object[])null);
				if ( ( o != null ) && isWrapperType( o.getClass() ) ) {
					p.put( m.getName(), o );
				}
			} catch (IllegalAccessException ex) {
				GarsavioLog.error( ex );
			} catch (IllegalArgumentException ex) {
				GarsavioLog.error( ex );
			} catch (InvocationTargetException ex) {
				GarsavioLog.error( ex );
			}
		}
		return p;
	}
	
	public static boolean isWrapperType(Class<?> clazz)
	{
	    return WRAPPER_TYPES.contains(clazz);
	}

	private static HashSet<Class<?>> getWrapperTypes()
	{
	    HashSet<Class<?>> ret = new HashSet<Class<?>>();
	    ret.add(Boolean.class);
	    ret.add(Character.class);
	    ret.add(Byte.class);
	    ret.add(Short.class);
	    ret.add(Integer.class);
	    ret.add(Long.class);
	    ret.add(Float.class);
	    ret.add(Double.class);
	    ret.add(Void.class);
	    ret.add(String.class);
	    return ret;
	}
}
