/*
 * Holds process-wide compression settings and a selected list position in one lazily created
 * instance; setters change the values that every caller of sharedInstance then reads. Defaults are
 * sample size 2, quality 90 and position 1, and no setter checks its range.
 */
package com.syvitia.crm.ext.configure;

public class IGGConfigure {
    private int inSampleSize = DEFAULT_INSAMPLESIZE;
    private int quality = DEFAULT_QUALITY;
    private int subSelcetPos = DEFAULT_SUB_SELECT_POS;
    private static IGGConfigure instance;
    /**
     * Read by a field initializer above; as a static constant it is already 1 when the field is
     * assigned.
     */
    private static final int DEFAULT_SUB_SELECT_POS = 1;
    /**
     * 默认压缩比
     */
    public static final int DEFAULT_INSAMPLESIZE= 2;
    /**
     * 默认比例
     */
    public static final int DEFAULT_QUALITY=90;

    /**
     * 单例模式
     * @return IGGConfigure单例
     */
    public static IGGConfigure sharedInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two.
        if(instance==null) {
            synchronized (IGGConfigure.class) {
                if(instance==null) {
                    instance=new IGGConfigure();
                }
            }
        }
        return instance;
    }
    /**
     * 获取压缩比
     * @return 压缩比
     */
    public int getInSampleSize() {
        return inSampleSize;
    }

    private IGGConfigure() {
    }

    /**
     * 设置压缩比
     * @param inSampleSize 压缩比
     */
    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    /**
     * 获取压缩比例
     * @return 压缩比例
     */
    public int getQuality() {
        return quality;
    }

    /**
     * 设置压缩比例
     * @param quality 图片压缩比例
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * 获取产品二级列表选中项位置
     * @return 选中位置
     */
    public int getSubSelcetPos() {
        return subSelcetPos;
    }

    /**
     * 设置产品二级列表选中项位置
     * @param subSelcetPos 选中位置
     */
    public void setSubSelcetPos(int subSelcetPos) {
        this.subSelcetPos = subSelcetPos;
    }
}
