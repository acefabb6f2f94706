package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stands in for the host platform's HR validator base; does only what the project's calls need.
 */
public abstract class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
