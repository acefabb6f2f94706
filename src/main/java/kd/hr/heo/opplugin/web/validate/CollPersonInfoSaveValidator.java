/*
 * Validates a collaboration person's personal information on save by checking dates, height and
 * required fields that depend on nationality. validate runs the base validation and then, for the
 * "save" operation key only, passes the first data entity to isPassPerInfoCheck. That method reads
 * the record and looks up the onboarding effect date through StdOnbrdServiceHelper using the
 * "person" id. It then applies a fixed sequence of checks. Each failing check adds one fatal error
 * and returns, so a save gets at most one message and later checks are skipped.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * @description 协作实名信息
 */
public class CollPersonInfoSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Base validation runs for every operation key, and the checks below run only when the key
        // equals "save", ignoring case.
        super.validate();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            // Only the first entity is checked, so a batch save validates a single record.
            ExtendedDataEntity entry = this.dataEntities[0];
            isPassPerInfoCheck(entry);
        }

    }

    /**
     * 个人信息校验
     */
    private void isPassPerInfoCheck(ExtendedDataEntity entry) {
        // This reads dataEntities[0] again instead of using the entry parameter, and the two refer
        // to the same entity here.
        DynamicObject dy = this.dataEntities[0].getDataEntity();
        // 身高校验
        int height = dy.getInt("height");

        // 获取该员工入职日期
        DynamicObject onbrdObject = StdOnbrdServiceHelper.getOriginalDataById(dy.getLong("person"),
            "effectdate");
        // This date, fetched for the id in the record's "person" field, is the limit the birthday
        // must not pass.
        Date effectDate = onbrdObject.getDate("effectdate");
        // 出生日期
        Date birthday = dy.getDate("birthday");
        // 出生日期不可晚于入职日期
        if (effectDate != null && birthday != null && HRDateTimeUtils.dayAfter(birthday, effectDate)) {
            // Reached only when both dates are present and HRDateTimeUtils.dayAfter reports the
            // birthday after the effect date. A missing date on either side skips this check.
            addFatalErrorMessage(entry,
                ResManager.loadKDString("出生日期不可晚于入职日期", "CollPersonInfoSaveValidator_0", "hr-heo-opplugin"));
            return;
        }
        // 校验输入的身高不可大于3米，且不可小于0米
        if (height > 300 || height < 0) {
            // The accepted range is 0 to 300 inclusive. For example, 300 passes, while 301 or -1
            // fails.
            addFatalErrorMessage(entry,
                ResManager.loadKDString("请输入正确的身高", "CollPersonInfoSaveValidator_1", "hr-heo-opplugin"));
            return;
        }
        // 参加工作日期不可晚于当前日期
        Date beginServiceDate = dy.getDate("beginservicedate");
        // A null start-of-work date skips both checks on it. This first check compares against the
        // time of validation.
        if (beginServiceDate != null && HRDateTimeUtils.dayAfter(beginServiceDate, new Date())) {
            addFatalErrorMessage(entry,
                ResManager.loadKDString("参加工作日期不可晚于当前日期", "CollPersonInfoSaveValidator_2", "hr-heo-opplugin"));
            return;
        }
        // 参加工作日期不可早于出生日期
        if (beginServiceDate != null && birthday != null && HRDateTimeUtils.dayBefore(beginServiceDate, birthday)) {
            addFatalErrorMessage(entry,
                ResManager.loadKDString("参加工作日期不可早于出生日期", "CollPersonInfoSaveValidator_3", "hr-heo-opplugin"));
            return;
        }
        // 国籍必填
        DynamicObject nationality = dy.getDynamicObject("nationality");
        // Nationality is checked here before it is dereferenced below, where its number is read.
        if (nationality == null) {
            addFatalErrorMessage(entry, ResManager.loadKDString("请填写“国籍”", "CollPersonInfoSaveValidator_4", "hr-heo-opplugin"));
            return;
        }

        // 是否中国国籍
        if (nationality.get("number").equals("1010_S")) {
            // 民族必填
            DynamicObject folk = dy.getDynamicObject("folk");
            // The four required fields in this block apply only when the nationality number equals
            // the fixed code. Any other nationality goes straight to the party check.
            if (folk == null) {
                addFatalErrorMessage(entry, ResManager.loadKDString("请填写“民族”", "CollPersonInfoSaveValidator_5", "hr-heo-opplugin"));
                return;
            }
            // 政治面貌必填
            DynamicObject politicalstatus = dy.getDynamicObject("politicalstatus");
            if (politicalstatus == null) {
                addFatalErrorMessage(entry, ResManager.loadKDString("请填写“政治面貌”", "CollPersonInfoSaveValidator_6", "hr-heo-opplugin"));
                return;
            }
            // 籍贯必填
            String nativeplace = dy.getString("nativeplace");
            // An empty string counts as missing, the same as null.
            if (nativeplace == null || "".equals(nativeplace)) {
                addFatalErrorMessage(entry, ResManager.loadKDString("请填写“籍贯”", "CollPersonInfoSaveValidator_7", "hr-heo-opplugin"));
                return;
            }
            // 户口性质必填
            DynamicObject regresidencena = dy.getDynamicObject("regresidencena");
            if (regresidencena == null) {
                addFatalErrorMessage(entry, ResManager.loadKDString("请填写“户口性质”", "CollPersonInfoSaveValidator_8", "hr-heo-opplugin"));
                return;
            }
        }

        // 已填写党派时，参加党派日期为必填
        if (dy.get("party") != null && dy.get("joinpartydate") == null) {
            // Reached only when a party is set without a join date. No party means no date is
            // required.
            addFatalErrorMessage(entry,
                    ResManager.loadKDString("请填写“参加党派日期”", "CollPersonInfoSaveValidator_9", "hr-heo-opplugin"));
            return;
        }

        // 有工作经验时，参加工作日期为必填
        if ((dy.getBoolean("isworkexp")) && dy.get("beginservicedate") == null) {
            // This is the last check, so no return follows. For example, isworkexp true with no
            // start date fails.
            addFatalErrorMessage(entry,
                    ResManager.loadKDString("请填写“参加工作日期”", "CollPersonInfoSaveValidator_10", "hr-heo-opplugin"));
        }
    }

}
