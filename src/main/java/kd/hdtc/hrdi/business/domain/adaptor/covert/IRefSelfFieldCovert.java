/*
 * Contract for a step that fills self-referencing fields in a batch.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

public interface IRefSelfFieldCovert {
    void covert();
}
