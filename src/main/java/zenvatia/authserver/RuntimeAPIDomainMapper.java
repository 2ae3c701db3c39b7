/*
 * Registers two object mappings so that maps and collections can be turned into RPC object nodes
 * and back. Each mapping writes the element count as the first field, then the entries in
 * iteration order. For maps that is a key field followed by a value field; for sets it is one
 * field per element. Reading takes the count first, then consumes the remaining fields in pairs or
 * singly. Keys and set elements are cast to String in both directions.
 */
package zenvatia.authserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import zenvatia.util.io.rpc.BasicDomainMapper;
import zenvatia.util.io.rpc.INode;
import zenvatia.util.io.rpc.INodeFactory;
import zenvatia.util.io.rpc.IObjectNode;
import zenvatia.util.io.rpc.ObjectMapping;

public class RuntimeAPIDomainMapper extends BasicDomainMapper{


	public RuntimeAPIDomainMapper(INodeFactory nodeFactory){

		super(nodeFactory);
		addObjectMapping(new StringMapObjectMapping());
		addObjectMapping(new SetObjectMapping());
	}
	
	class StringMapObjectMapping extends ObjectMapping {
	
		public StringMapObjectMapping() {
	
			super(Map.class, "Map");
		
		}
		
		public IObjectNode createObjectNodeFromObject(Object anObject){
	
			IObjectNode objectNode = getNodeFactory().createObjectNode(this.getId());
	
			Map map = (Map) anObject;
	
			// The count goes first so the reader can size its HashMap before the entries arrive.
			objectNode.addField(convertObjectToNode(new Integer(map.size())));
	
			Iterator iter = map.keySet().iterator();
	
			while(iter.hasNext()){
	
				String key = (String)iter.next();
				
				Object value = map.get(key);
				
				objectNode.addField(convertObjectToNode(key));
				
				objectNode.addField(convertObjectToNode(value));
				
			}		
			return objectNode;
		
		}
		
		public Object createObjectFromObjectNode(IObjectNode anObjectNode) throws Exception {
	
			Iterator iter = anObjectNode.getFields();
	          
			Integer size = (Integer)  convertNodeToObject((INode)iter.next());
	
			// A load factor of 1 with capacity equal to the count means adding that many entries
			// never triggers a resize.
			Map map = new HashMap(size.intValue(), 1);
	
			while(iter.hasNext()){
	
				String key = (String) convertNodeToObject((INode)iter.next());
	
				Object value = convertNodeToObject((INode)iter.next());
				
				map.put(key, value);
				
			}		
			return map;
		
		}
		
	}

	class SetObjectMapping extends ObjectMapping {
	
		public SetObjectMapping(){
	
			// The mapping is bound to Collection, so a list also serializes through here and comes
			// back as a HashSet.
			super(Collection.class,"Set");
		
		}
	
		public IObjectNode createObjectNodeFromObject(Object anObject){
	
			IObjectNode objectNode = getNodeFactory().createObjectNode(getId());
	
			// Copying into a HashSet drops duplicates. A list holding "a" twice is sent with count
			// 1 and a single element.
			Set set = new HashSet((Collection) anObject);
	
			objectNode.addField(convertObjectToNode(new Integer(set.size())));
	
			Iterator iter = set.iterator();
	
			while(iter.hasNext()){
	
				// Any element that is not a String makes this cast throw ClassCastException.
				String element = (String) iter.next();
	
				objectNode.addField(convertObjectToNode(element));

			}
			return objectNode;
	
		}
	
		public Object createObjectFromObjectNode(IObjectNode anObjectNode)throws Exception {
	
			Iterator iter = anObjectNode.getFields();
	
			Integer size = (Integer)convertNodeToObject((INode)iter.next());
	
			Set set = new HashSet(size.intValue());
	
			while(iter.hasNext()){
	
				String element = (String) convertNodeToObject((INode)iter.next());
	
				set.add(element);
				
			}

			return set;
		}
	}
}
