/*
 * Declares an empty service contract with no methods, so implementers supply nothing.
 */
package kd.hdtc.hrdi.business.application.external;

public interface IBizMsgDomainService {

}
