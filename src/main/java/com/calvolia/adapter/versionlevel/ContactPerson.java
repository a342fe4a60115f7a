/*
 * Holds one contact's fields as strings, with each list of values kept beside a list of their ids
 * and every field null until it is set. Only toString has logic: it prints all the fields for
 * logging, under labels such as id_mobile that differ from the field names.
 */
package com.calvolia.adapter.versionlevel;

import java.util.List;

class ContactPerson {
	/**
	 * Starts false; nothing in this class reads or sets it.
	 */
	boolean isMarked = false;
	String personId = null;
	String name = null;
	String memo = null;
	String memoId = null;
	List<String> mobiles = null;
	List<String> mobileIds = null;
	List<String> homes = null;
	List<String> homeIds = null;
	List<String> works = null;
	List<String> workIds = null;
	List<String> emails = null;
	List<String> emailIds = null;
	List<String> addresses = null;
	List<String> addressIds = null;
	List<String> others = null;
	List<String> otherIds = null;
	List<String> companies = null;
	List<String> companyIds = null;
	List<String> departments = null;
	List<String> departmentIds = null;

	@Override
	public String toString() {
		return "Person [personID=" + personId + ", name=" + name + ", id_mobile=" + mobileIds + ", mobile=" + mobiles + ", address=" + addresses + ", id_address=" + addressIds
				+ ", company=" + companies + ", id_company=" + companyIds + ", id_home=" + homeIds + ", home=" + homes + ", id_work=" + workIds + ", work=" + works + ", id_other="
				+ otherIds + ", other=" + others + ", department=" + departments + ", id_department=" + departmentIds + ", memo=" + memo + ", id_memo=" + memoId + ", email=" + emails
				+ ", id_email=" + emailIds + "]";
	}
}
