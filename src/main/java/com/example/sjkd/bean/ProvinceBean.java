/*
 * Id and name pair for one province, city or district entry, fixed at construction.
 */
package com.example.sjkd.bean;

/** 省、市、区 */
public class ProvinceBean {
	private String id;
	private String name;

	public ProvinceBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
