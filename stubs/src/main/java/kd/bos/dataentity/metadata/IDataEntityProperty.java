// Stand-in for the Cosmic platform's property of an entity type (kd.bos); see STANDIN.md section 1.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();
}
