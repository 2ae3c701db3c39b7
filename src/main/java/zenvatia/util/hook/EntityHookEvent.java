/*
 * Base for events about one Entity and its prior state. Its constructors and getters are
 * package-private, so only classes in this package can build it or read those values.
 */
package zenvatia.util.hook;

import zenvatia.da.admin.Entity;

public class EntityHookEvent extends HookEvent {

	private Entity entity;
	private Entity originalEntity;

  EntityHookEvent(Entity entity, Entity originalEntity, String eventType) {
    super(eventType);
		this.entity = entity;
		this.originalEntity = originalEntity;
	}

  EntityHookEvent(Entity entity, String eventType){
    super(eventType);
    this.entity = entity;
  }

  Entity getOriginalEntity(){
		return originalEntity;
	}

  Entity getEntity(){
		return entity;
	}

  /**
   * A null entity or original is left out rather than printed.
   */
  public String toString(){
		StringBuffer buf = new StringBuffer(128);
		buf.append(super.toString());

		if (entity != null) {
		  buf.append("\n" + entity);
		}

		if (originalEntity != null) {
		  buf.append("\nOriginal = " + originalEntity);
		}

		return buf.toString();

	}
}
