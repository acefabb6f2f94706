/*
 * Validates a personal credential record on the "donothing" operation by running five checks
 * against the first data entity. Non-permanent credentials get date checks. A remote HERS
 * duplicate check runs by person, type and code, and a local heo_percre query repeats that match.
 * The person must keep at least one major credential, and the code must fit the format of its
 * type. Each check rereads the entity and only adds fatal errors.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 个人证件保存校验 ismajor , certificatescode,还有有效期校验。 1. 同类型同证件号证件不允许录入
 */
public class FilePercreSaveValidator extends HRDataBaseValidator {

    /**
     * The five checks run in this order on the first data entity. Each adds its own fatal error,
     * so one save can report several messages. Only the permanence check returns early, and only
     * from itself.
     */
    @Override
    public void validate() {
        super.validate();
        String operationKey = getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "donothing")) {
            final ExtendedDataEntity entry = this.dataEntities[0];
            // 1. 常驻，长期证件校验
            validateIsPermanent(entry);
            // 2. 相同人员工ID，同类型下，证件号重复校验
            validateIDCardDup(entry);
            // 3. 相同人员，同证件号，证件类型重复校验
            validateSameCert(entry);
            // 4. 必须要有一个证件为主证件校验
            validateIsmajor(entry);
            // 5. 身份证号码格式校验
            validateCertfType(entry);
        }
    }

    /**
     * 2. 相同人员工ID，同类型下，证件号重复校验
     */
    private void validateIDCardDup(ExtendedDataEntity entry) {
        // 1、取得人员证件实体（当前对象）
        final DynamicObject dy = this.dataEntities[0].getDataEntity();
        // 2、取得当前证件类型、证件号码、员工
        final DynamicObject typeObject = dy.getDynamicObject("credentialstype");
        // A type and a non-empty code are both required; without either, the remote duplicate
        // check is skipped and this method adds nothing.
        String code = dy.getString("code");
        Long personId = dy.getLong("person");
        
        if (typeObject != null && !HRStringUtils.isEmpty(code)) {
            // 获取HERS中的服务, 查询员工+证件类型+证件号码是否在当前的人员信息里面重复，有则提示。
            Map<String, Object> map =
                    (Map<String, Object>)HRMServiceHelper.invokeHRService("hers" , "IHERSService", "validateIDCardHEO" ,
                            new Object[] {personId, typeObject.getLong("id"), code});
                // Same convention as the other HERS checks: a non-empty msg is reported unless
                // isQuit is "Y".
                final String msg = (String)map.get("msg");
                if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
                    this.addFatalErrorMessage(entry , msg);
                }
        }
        
    }

    /**
     * 身份证特殊校验
     * 
     * @param entry
     */
    private void validateCertfType(ExtendedDataEntity entry) {
        // 1、取得人员证件实体（当前对象）
        DynamicObject dy = this.dataEntities[0].getDataEntity();
        // 2、取得当前证件类型
        DynamicObject typeObject = dy.getDynamicObject("credentialstype");
        String code = dy.getString("code");
        if (typeObject != null && !HRStringUtils.isEmpty(code)) {
            // 3. 证件校验，填写证件类型可以看到，判断证件格式
            String msg = HEOFormatUtils.certfTypeCheck(typeObject.getString("id") , code);
            // certfTypeCheck is keyed by the type's id, not its number, and any non-empty text it
            // returns is shown as the error.
            if (!HRStringUtils.isEmpty(msg)) {
                this.addFatalErrorMessage(entry , msg);
            }
        }
    }

    /**
     * 1. 常驻，长期证件校验
     */
    private void validateIsPermanent(ExtendedDataEntity entry) {
        // 1、取得人员证件实体（当前对象）
        DynamicObject dy = this.dataEntities[0].getDataEntity();
        // Permanent credentials skip every date check in this method.
        Boolean isPermanent = dy.getBoolean("ispermanent");
        if (!isPermanent) {
            Date expirationDate = dy.getDate("expirationdate");
            Date issueDate = dy.getDate("issuedate");
            /**
             * 2、校验签发时间是否晚于有效期限
             */
            if (!ObjectUtils.isEmpty(issueDate) && !ObjectUtils.isEmpty(expirationDate)
                    && HRDateTimeUtils.dayAfter(issueDate , expirationDate)) {
                // When dayAfter(issueDate, expirationDate) holds, this error is added and the
                // return skips the expiry-against-today test, so this method yields at most one
                // date error.
                this.addFatalErrorMessage(entry , ResManager.loadKDString("签发日期不可晚于有效日期，请重新选择" ,
                        "FilePercreSaveValidator_0" , "hr-heo-opplugin"));
                return;
            }
            // 3、校验有效期限是否早于当前日期
            else {
                // The expiration is compared with the current moment; a missing expiration passes
                // here, just as a missing issue date passed the previous test.
                if (!ObjectUtils.isEmpty(expirationDate) && HRDateTimeUtils.dayAfter(new Date() , expirationDate)) {
                    this.addFatalErrorMessage(entry , ResManager.loadKDString("有效期不能早于当前日期" ,
                            "FilePercreSaveValidator_1" , "hr-heo-opplugin"));
                    return;
                }
            }
        }
    }

    /**
     * 3. 相同人员，同证件号，证件类型重复校验
     */
    private void validateSameCert(ExtendedDataEntity entry) {
        // 1、取得人员证件实体（当前对象）
        final DynamicObject dy = this.dataEntities[0].getDataEntity();
        // 2、取得证件实体的数据访问实现对象
        final HRBaseServiceHelper percreHelper = new HRBaseServiceHelper("heo_percre");
        // 3、将四个条件构建为查询条件
        // 3.1 员工ID相同
        final QFilter personFilter = new QFilter("person" , "=" , dy.get("person"));
        final DynamicObject typeObject = dy.getDynamicObject("credentialstype");
        String code = dy.getString("code");
        // Without a credential type, the local duplicate query is skipped entirely.
        if (typeObject == null) {
            return;
        }
        // 证件类型
        final QFilter typeFilter = new QFilter("credentialstype" , "=" , typeObject.get("id"));
        // 证件号码
        final QFilter codeFilter = new QFilter("code" , "=" , code);
        // 排除自身
        final QFilter percreFilter = new QFilter("id" , "!=" , dy.getLong("id"));
        // 判断是否已存在相同证件（有则返回true）
        final boolean isExists = percreHelper.isExists(new QFilter[]{personFilter, typeFilter, codeFilter, percreFilter});
        // The id filter keeps an edited credential from matching its own stored row. This message
        // is separate from the HERS result, so both can appear on one save.
        if (isExists) {
            // 如果存在，在此实体添加一条错误信息并提示错误
            this.addFatalErrorMessage(entry , ResManager.loadKDString("已有同类型同证件号证件，请勿重复添加" ,
                    "FilePercreSaveValidator_2" , "hr-heo-opplugin"));
        }
    }
    
    /**
     * 4. 必须要有一个证件为主证件校验
     */
    private void validateIsmajor(ExtendedDataEntity entry) {
        // 1、取得当前证件
        final DynamicObject dy = this.dataEntities[0].getDataEntity();
        // A record marked major passes at once; otherwise another credential of the same person
        // must be major. Example: a person's only credential saved with ismajor off finds no other
        // row, so the error is raised.
        if (!dy.getBoolean("ismajor")) {
            //2、当前证件不是主证件时，查询该人员是否有其他主证件
            final HRBaseServiceHelper percreHelper = new HRBaseServiceHelper("heo_percre");
            final QFilter majorFilter = new QFilter("ismajor" , "=" , "1");
            final QFilter personFilter = new QFilter("person" , "=" , dy.get("person"));
            // 排除自身
            final QFilter percreFilter = new QFilter("id" , "!=" , dy.getLong("id"));
            final boolean existMajor = percreHelper.isExists(new QFilter[]{personFilter, percreFilter, majorFilter});
            
            if (!existMajor) {
                // 如果不存在，在此实体添加一条错误信息并提示错误
                this.addFatalErrorMessage(entry , ResManager.loadKDString("必须要有一个证件做为主证件哦~" , 
                        "FilePercreSaveValidator_3" , "hr-heo-opplugin"));
            }
        }
        
    }
}
