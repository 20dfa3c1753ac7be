/* Stand-in for the host platform (not part of the product): result of a history-model filter build. */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;

public class HisInitReturnBo implements Serializable {

    private QFilter qFilter;

    public HisInitReturnBo() {
    }

    public HisInitReturnBo(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getqFilter() {
        return qFilter;
    }
}
