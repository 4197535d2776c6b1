/*
 * Has no members; each request class in this package extends it as a shared base.
 */
package com.norrifen.request;

public class BaseRequest {

}
