/*
 * Holds one parsed answer: a numeric type, a record flag, text content, and at most one Call and
 * one Plugin. Each of those is a name plus an ordered list of string arguments. createCall and
 * createPlugin replace any earlier instance, so a second call or plugin overwrites the first.
 */
package com.tordabex.bot.parser;

import java.util.ArrayList;
import java.util.List;

public class Answer {
	public int type;
	/**
	 * Both defaults stay in place when the matching element is absent: record false and content
	 * empty.
	 */
	public boolean record = false;
	public String content = "";
	public Call call = null;
	public Plugin plugin = null;
	public int code = 0;

	public void createCall() {
		call = new Call();
	}

	public void createPlugin() {
		// The plugin starts with a null name and no argument list; the list is created on the
		// first addArg, so getArgs returns null until then.
		plugin = new Plugin(null);
	}

	public class Call {
		private String name;
		private List<String> args;

		public Call() {
			args = new ArrayList<String>();
		}

		public void addArg(String content) {
			if (args == null)
				args = new ArrayList<String>();
			args.add(content);
		}

		public List<String> getArgs() {
			return args;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public class Plugin {
		private String name;
		private String id;
		private List<String> args;

		public Plugin(String name) {
			this.name = name;
		}

		public void addArg(String content) {
			if (args == null)
				args = new ArrayList<String>();
			args.add(content);
		}

		public List<String> getArgs() {
			return args;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
