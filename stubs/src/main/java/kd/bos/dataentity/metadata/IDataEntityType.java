/* Stand-in for the host platform (not part of the product): an entity type (a list of properties). */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();

    LocaleString getDisplayName();
}
