/*
 * Stand-in (replacement) for the Baidu map SDK's "my location" data; no map shows it.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	private MyLocationData() {
	}

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
