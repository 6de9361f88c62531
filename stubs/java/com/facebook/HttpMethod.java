// Stand-in for the social network SDK's HttpMethod: the Graph request methods.
package com.facebook;

public enum HttpMethod {
	GET, DELETE
}
