// Stand-in for the AMap services SDK's InputtipsQuery (not served here): a keyword within a city.
package com.amap.api.services.help;

public class InputtipsQuery {
	private final String keyword, city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword == null ? "" : keyword;
		this.city = city == null ? "" : city;
	}

	public String getKeyword() { return keyword; }
	public String getCity() { return city; }
}
