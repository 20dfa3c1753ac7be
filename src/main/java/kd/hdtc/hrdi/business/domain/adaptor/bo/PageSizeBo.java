/*
 * Holds paging state for a sync: the total count, a page size of 1000, the derived page count, and
 * the current page index, which subclasses advance directly.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class PageSizeBo {
    private static final Log LOG = LogFactory.getLog(PageSizeBo.class);


    private int count;
    private int pageCount;
    private int pageSize = 1000;
    protected int pageIndex = 0;

    public int getCount() {
        return count;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }



    public int getPageIndex() {
        return pageIndex;
    }

    public void initPage(){
        // 总页数
        this.pageCount = (int)Math.ceil((double)count / pageSize);
    }

    protected void setCount(int count) {
        this.count = count;
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * A page size changed after initPage leaves pageCount stale until initPage runs again.
     */
    void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
