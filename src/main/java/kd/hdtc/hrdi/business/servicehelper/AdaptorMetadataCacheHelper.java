/*
 * Returns the keys of an entity's number field and name field, cached at application level under
 * APP_KEY with the keys "<entityNumber>.number" and "<entityNumber>.name". When a getter finds its
 * entry empty, it reads the entity's runtime metadata, stores both keys at once, and then reads
 * the cache again. If the metadata or a field cannot be found, nothing is stored for it, and the
 * getter returns whatever the cache then holds.
 */
package kd.hdtc.hrdi.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description:实体元数据字段名缓存帮助类
 */
public class AdaptorMetadataCacheHelper {

    private static final Log LOG = LogFactory.getLog(AdaptorMetadataCacheHelper.class);
    /**
     * Cache region for all entries here; for an entity numbered "abc" the keys are "abc.number"
     * and "abc.name".
     */
    private static final String APP_KEY = "HRDI_ADAPTOR_METADATA_CACHE";

    /**
     * 根据实体编号获取字段缓存中number字段名
     * @param entityNumber 实体编码
     * @return 字段名称
     */
    public static String getEntityNumberFieldName(String entityNumber) {
        String numberFieldName = CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "number", String.class);
        if (StringUtils.isEmpty(numberFieldName)){
            // A miss refills both the number and the name entry, so a later name lookup for the
            // same entity finds its entry without reading metadata.
            setFieldToCache(entityNumber);
        }
        // Read again after the refill; if the refill stored nothing, this returns the cache's
        // empty result.
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "number", String.class);
    }

    /**
     * 根据实体编号获取字段缓存中name字段名
     * @param entityNumber 实体编码
     * @return 字段名称
     */
    public static String getEntityNameFieldName(String entityNumber) {
        String nameFieldName = CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "name", String.class);
        if (StringUtils.isEmpty(nameFieldName)){
            setFieldToCache(entityNumber);
        }
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "name", String.class);
    }

    /**
     * 根据实体编号获取字段缓存到Cache中
     * @param entityNumber 实体编码
     */
    private static void setFieldToCache(String entityNumber) {
        // The entity id is resolved from its number first; when no metadata comes back, nothing is
        // cached and nothing is logged.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        if (entityMetadata != null){
            try {
                // The number field is looked up by the id held on the root entity; a missing item
                // is only logged, and the name lookup still runs.
                EntityItem<?> numberEntityItem = entityMetadata.getItemById(((BaseEntity) entityMetadata.getRootEntity()).getNumberFieldId());
                if(numberEntityItem != null){
                    String numberFieldName = numberEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY,  entityNumber + "." + "number", numberFieldName);
                }else{
                    LOG.error("setFieldToCache entityNumber:{} numberFieldName is empty", entityNumber);
                }
                // The name entry is stored independently, so a number entry stored just above
                // stays in the cache even if this step fails.
                EntityItem<?> nameEntityItem = entityMetadata.getItemById(((BaseEntity) entityMetadata.getRootEntity()).getNameFieldId());
                if(nameEntityItem != null){
                    String nameFieldName = nameEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY,  entityNumber + "." + "name", nameFieldName);
                }else{
                    LOG.error("setFieldToCache entityNumber:{} nameFieldName is empty", entityNumber);
                }
            }catch (Exception e){
                // Exceptions are logged and not rethrown, so the calling getter just reads the
                // cache and gets no value.
                LOG.error("setFieldToCache,entityNumber:{}, errorMsg:", entityNumber, e);
            }

        }
    }
}
