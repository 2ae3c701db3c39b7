package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnableObject;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
         * The Class APIOwnableAdaptor encapsulates an ownable object.
         */
        public class APIOwnableAdaptor extends APIAdaptor
        {
            /**
             * Filled only by readObject. It stays null on an adaptor built for writing, where
             * writeObject takes the group ID from ownableObject instead.
             */
            protected byte[] adminGroupIDBytes;
            
        /** The public state. */
        protected boolean publicState;
        
        /**
         * Gets the administrative group unique identifier bytes.
         * 
         * @return The administrative group unique identifier bytes.
         */
        public byte[] getAdminGroupUniqueIdentifierBytes()
        {
            return adminGroupIDBytes;
        }
        
        /**
         * Checks if is public.
         * 
         * @return true, if this object is public.
         */
        public boolean isPublic()
        {
            return publicState;
        }
        
        /**
         * Subclasses that override this must still call it, or writeObject has no ownableObject to
         * read the group ID and public flag from.
         */
        public void setAdaptedObject(Object o)
        {
            ownableObject = (OwnableObject) o;
        }
    
        OwnableObject ownableObject;

        /**
         * Fill in the ownable object with the persistent data.<br><br>
         * Note that this method does not fill in the <code>publicState</code>.  This is
         * because the specified <code>ClientUser</code> may not have
         * administrative privileges and, therefore, may not have rights to alter the 
         * <code>publicState</code>.<br><br>
         * The <code>publicState</code> must be obtained from the user and set directly
         * on the <code>OwnableObject</code>.
         *
         *@param obj <code>OwnableObject</code> to fill in.
         *@param clientUser <code>ClientUser</code> performing the operation.
         *@return None
         */
        public void fillInOwnable(OwnableObject obj, ClientUser clientUser)
        {
            // Copies only the persistent base fields. The admin group ID bytes read into this
            // adaptor are not applied here either.
            super.fillInPersistent(obj);
        }
        
        /* (non-Javadoc)
     * @see zenvatia.util.serialization.ISerializable#readObject(zenvatia.util.serialization.ISerializedInputStream)
     */
    public void readObject(ISerializedInputStream inStream)
            {
                // Base fields come first, then the group ID bytes, then the public flag.
                // writeObject emits them in this same order.
                super.readObject(inStream);
                adminGroupIDBytes = inStream.readBytes();
                publicState = inStream.readBoolean();
            }
            
            /* (non-Javadoc)
     * @see zenvatia.util.serialization.ISerializable#writeObject(zenvatia.util.serialization.ISerializedOutputStream)
     */
    public void writeObject(ISerializedOutputStream outStream)
            {
                super.writeObject(outStream);
                try
                {
                    outStream.writeBytes(ownableObject.getAdministrativeGroupUniqueIdentifier().toByteArray());
                    outStream.writeBoolean(ownableObject.isPublic());
                }
                catch (DataStoreException dse)
                {
                    // Any data store failure while fetching the group ID or public flag surfaces
                    // as RC_TRANSPORT_ERROR.
                    throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, "Unable fetch object attribute");
                }
            }
                
        }
