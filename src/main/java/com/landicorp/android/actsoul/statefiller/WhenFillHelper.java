/*
 * Condition interceptor that lets a fill pass only when every parsed condition holds against the
 * incoming intent's extras. The constructor parses each string into a Key, which names the extra
 * to test, and a ValueMatcher, which decides the comparison. fill checks the pairs in order and
 * stops at the first failure.
 */
package com.landicorp.android.actsoul.statefiller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhenFillHelper implements AbstractStateFiller.FillHelper {

	private List<Pair<Key, ValueMatcher>> when = new ArrayList<Pair<Key,ValueMatcher>>();
	
	public WhenFillHelper(String[] when) {
		super();
		
		for(String str : when){
			// An entry must contain '=' after at least one character, and a '!' just before it
			// turns the test into not-equal. For example "#mode!=a|b" gives a DynamicKey on mode
			// with a not-equal list of a and b.
			int index = str.indexOf('=');
			if(index <=0){
				throw new IllegalArgumentException("'when' is not valid! "+Arrays.asList(when));
			}
			boolean unequals = false;
			if(str.charAt(index - 1) == '!'){
				unequals = true;
			}
			
			String key = null;
			if(unequals){
				key = str.substring(0,index - 1);
			}else{
				key = str.substring(0,index);
			}
			String value = str.substring(index + 1);
			
			Key k = null;
			if(key.charAt(0) == '#'){
				k = new DynamicKey(key.substring(1));
			}else{
				k = new StringKey(key);
			}
			
			ValueMatcher v = null;
			// A '|' counts only after the first character, so "|a" stays a single value; the
			// literal null here means the extra must be absent.
			if(value.indexOf('|') > 0){
				if(!unequals){
					v = new ListValueMatcher(value);
				}else{
					v = new ListValueUnEqualsMatcher(value);
				}
			}else{
				if(value.equals("null")){
					value = null;
				}
				if(!unequals){
					v = new StringValueMatcher(value);
				}else{
					v = new StringValueUnEqualsMatcher(value);
				}
			}
			this.when.add(new Pair<Key, ValueMatcher>(k, v));
		}
	}
	
	

	
	@Override
	public boolean fill(Object instance, String action, int id, Intent data) {
		
		// Missing extras are replaced by an empty Bundle, so every extra reads as absent.
		Bundle extras = data.getExtras();
		if(extras == null){
			extras = new Bundle();
		}
		for(Pair<Key,ValueMatcher> entry : when){
			if(!entry.second.matches(entry.first.get(extras),extras)){
				return false;
			}
		}
		
		return true;
	}
	
	interface Key{
		String get(Bundle b);
	}
	
	static class StringKey implements Key{
		private String key;
		
		
		public StringKey(String key) {
			super();
			this.key = key;
		}


		@Override
		public String get(Bundle b) {
			return getKey();
		}


		public String getKey() {
			return key;
		}
		
	}
	
	/**
	 * Reads the name to test from the extras themselves: the string stored under this key is used
	 * as the extra name.
	 */
	static class DynamicKey extends StringKey{

		public DynamicKey(String key) {
			super(key);
		}
		
		@Override
		public String get(Bundle b) {
			return b.getString(getKey());
		}
	}
	
	interface ValueMatcher{
		boolean matches(String name,Bundle b);
	}
	
	static class StringValueMatcher implements ValueMatcher{

		String value;
		
		public StringValueMatcher(String value) {
			super();
			this.value = value;
		}

		@Override
		public boolean matches(String name, Bundle b) {
			
			// Compares the extra's toString form, so an int extra of 5 matches the value "5".
			Object v = b.get(name);
			if(value == null){
				return v == null;
			}else{
				if(v==null){
					return false;
				}else{
					return value.equals(v.toString());
				}
			}
		}
		
	}
	
	static class StringValueUnEqualsMatcher extends StringValueMatcher{

		public StringValueUnEqualsMatcher(String value) {
			super(value);
		}
		@Override
		public boolean matches(String name,Bundle b) {
			return !super.matches(name,b);
		}
		
	}
	
	static class ListValueMatcher implements ValueMatcher{

		List<String> valueList;
		
		
		public ListValueMatcher(String v) {
			super();
			this.valueList = Arrays.asList(v.split("\\|"));
		}


		@Override
		public boolean matches(String name, Bundle b) {
			
			// An absent extra matches only when the list contains the word null.
			Object v = b.get(name);
			if(v == null){
				return valueList.contains("null");
			}else{
				return valueList.contains(v.toString());
			}
		}
		
	}
	
	static class ListValueUnEqualsMatcher extends ListValueMatcher{

		public ListValueUnEqualsMatcher(String v) {
			super(v);
		}
		
		@Override
		public boolean matches(String name,Bundle b) {
			return !super.matches(name, b);
		}
	}

}
