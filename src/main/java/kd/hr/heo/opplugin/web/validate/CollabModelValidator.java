/*
 * Checks a layout design before saving, using state held in the page cache identified by the
 * entity's pageid rather than fields on the entity. The cached task id set must be non-empty. The
 * cached map from task to selected persons must have one entry per task, each with a non-empty
 * person set. Only the first data entity gets a message, and the checks stop at the first failure.
 */
package kd.hr.heo.opplugin.web.validate;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description 布局设计保存校验，必须选择协作任务，且每项任务必有关联人。
 */
public class CollabModelValidator extends HRDataBaseValidator {

    private static final Log logger = LogFactory.getLog(CollabModelValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity entry = this.dataEntities[0];
        DynamicObject dy = entry.getDataEntity();
        // 获取缓存信息
        PageCache pageCache = new PageCache(dy.getString("pageid"));
        // Stays empty when the cache holds no person map, so any selected task then fails the size
        // comparison below.
        HashMap<String, LinkedHashSet<String>> modelSelPersonMap = new HashMap<>();

        try {
            Set<String> collabAsgnIdList = HRJSONUtils.cast(
                pageCache.get("collabAsgnIdList"), Set.class);

            if (pageCache.get("modelSelPersonMap") != null) {
                modelSelPersonMap = HRJSONUtils
                    .cast(pageCache.get("modelSelPersonMap"), HashMap.class, String.class,
                        HashSet.class);
            }

            if (collabAsgnIdList.size() <= 0) {
                addFatalErrorMessage(entry, ResManager.loadKDString("请选择协作任务",
                    "CollabModelValidator_0", "hr-heo-opplugin") + "！");
                return;
            }

            // For example, three selected tasks with only two map entries give 3 != 2 and the
            // error.
            if (collabAsgnIdList.size() != modelSelPersonMap.size() || checkSelPersonIsNull(
                modelSelPersonMap)) {
                addFatalErrorMessage(entry,
                    ResManager.loadKDString("请选择协作处理人", "CollabModelValidator_1",
                        "hr-heo-opplugin") + "！");
                return;
            }

        } catch (IOException e) {
            // A parse failure is only logged; no message is added, so the entity is not blocked.
            logger.error(e);
        }
    }

    /**
     * 是否为空
     *
     * @param modelSelPersonMap 协作任务与其关联人
     * @return true：存在人员为空；
     */
    private boolean checkSelPersonIsNull(HashMap<String, LinkedHashSet<String>> modelSelPersonMap) {
        boolean flag = false;
        for (Map.Entry<String, LinkedHashSet<String>> personEntry : modelSelPersonMap.entrySet()) {
            Set<String> value = personEntry.getValue();
            if (value == null || value.size() <= 0) {
                flag = true;
            }
        }
        return flag;
    }
}
