/*
 * Stand-in for the framework's verification record.
 */
package com.alsalor.base.security.entities;

import com.alsalor.core.AuditableEntity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@Table(schema = "msg")
public class VerifyEntity extends AuditableEntity {

    @Enumerated(EnumType.STRING)
    private Verify verify;

    public Verify getVerify() {
        return verify;
    }

    public void setVerify(Verify verify) {
        this.verify = verify;
    }

    @Override
    public String myName() {
        return String.valueOf(verify);
    }
}
