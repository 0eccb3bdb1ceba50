/*
 * Holds one UnusedAppRestrictionsBackportService, fixed in the constructor, inside a
 * BackportServiceStub subtype.
 */
package app.channel.list;

import androidx.core.content.UnusedAppRestrictionsBackportService;

public final class BackportServiceHolder extends BackportServiceStub {
    public BackportServiceHolder(UnusedAppRestrictionsBackportService service) {
        this.service = service;
    }
    public final UnusedAppRestrictionsBackportService service;
}
