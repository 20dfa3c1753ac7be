/*
 * Finds a person id from a credential type id and number by querying hrpi_percre for the major
 * credential (ismajor "1") that matches both. Only records in their current version,
 * initialization status and history-data status are matched. The method returns 0 for a null or
 * zero type, for an empty number, or when nothing matches.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonPercreEntityService;

/**
 * 人员证件 ServiceImpl
 *
 */
public class PersonPercreEntityServiceImpl extends AbstractBaseEntityService
        implements IPersonPercreEntityService {

    public PersonPercreEntityServiceImpl() {
        super("hrpi_percre");
    }

    @Override
    public Long getPersonIdByCredentials(Long credentialsTypeId, String credentialsNumber) {
        // Invalid input short-circuits to 0, the same value used for "not found", so callers
        // cannot tell the two apart.
        if (credentialsTypeId == null || credentialsTypeId == 0L || StringUtils.isEmpty(credentialsNumber)) {
            return 0L;
        }
        QFilter numberFilter = new QFilter("number", "=", credentialsNumber);
        QFilter typeFitler = new QFilter("credentialstype.id", "=", credentialsTypeId);
        QFilter businessFilter = new QFilter("ismajor", "=", "1");
        // Selects only the person field and expects at most one matching row.
        DynamicObject percreDyn = queryOne("person", new QFilter[]{numberFilter, typeFitler, businessFilter,
                QFilterConstants.Q_CURRENTVERSION, QFilterConstants.Q_INITSTATUS, QFilterConstants.Q_HISDATASTATUS});
        // Returns the id of the linked person, not of the credential record.
        return percreDyn == null ? 0L : percreDyn.getLong("person.id");
    }
}
