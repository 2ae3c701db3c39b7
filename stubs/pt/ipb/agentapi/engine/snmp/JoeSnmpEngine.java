/*
 * Stand-in for the SNMP agent library's UDP engine, which no registry serves. The protocol work
 * (SNMPv1/v2c over UDP, GET, GETNEXT, GETBULK, SET) is handed on to org.snmp4j and its agent
 * framework; this class only lets the agent's tables answer through it and checks the
 * communities. Like the registration listener, it listens on every address of the host, at
 * snmp.port.
 * Properties: snmp.port, snmp.community (read), snmp.write_community (read and write),
 * snmp.engineID.
 */
package pt.ipb.agentapi.engine.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DefaultMOScope;
import org.snmp4j.agent.DefaultMOServer;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOScope;
import org.snmp4j.agent.mo.GenericManagedObject;
import org.snmp4j.agent.mo.snmp.CoexistenceInfo;
import org.snmp4j.agent.mo.snmp.CoexistenceInfoProvider;
import org.snmp4j.agent.request.SubRequest;
import org.snmp4j.agent.security.VACM;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import pt.ipb.agentapi.AbstractAgent;
import pt.ipb.agentapi.MessageException;
import pt.ipb.agentapi.Table;
import pt.ipb.agentapi.TableModel;
import pt.ipb.agentapi.engine.Engine;
import pt.ipb.agentapi.engine.EngineException;
import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.Var;

public class JoeSnmpEngine implements Engine {

    private Snmp snmp;

    public void start(AbstractAgent agent, Properties properties) throws EngineException {
        try {
            DefaultMOServer server = new DefaultMOServer();
            for (Iterator i = agent.getContents().iterator(); i.hasNext();) {
                Object object = i.next();
                if (object instanceof Table) {
                    server.register(new TableObject((Table) object), null);
                }
            }
            OctetString engineID = new OctetString(properties.getProperty("snmp.engineID", ""));
            CommandProcessor processor = new CommandProcessor(engineID);
            processor.addMOServer(server);
            CommunityAccess access = new CommunityAccess(engineID,
                    properties.getProperty("snmp.community", "public"),
                    properties.getProperty("snmp.write_community", "private"));
            processor.setVacm(access);
            processor.setCoexistenceProvider(access);

            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            int port = Integer.parseInt(properties.getProperty("snmp.port", "161"));
            snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(
                    new UdpAddress(InetAddress.getByName("0.0.0.0"), port)));
            snmp.addCommandResponder(processor);
            snmp.listen();
        } catch (IOException e) {
            throw new EngineException("Cannot open the SNMP port: " + e.getMessage(), e);
        } catch (DuplicateRegistrationException e) {
            throw new EngineException("Overlapping agent objects: " + e.getMessage(), e);
        } catch (NumberFormatException e) {
            throw new EngineException("Invalid snmp.port: " + e.getMessage(), e);
        }
    }

    public void stop() {
        try {
            if (snmp != null) {
                snmp.close();
            }
        } catch (IOException e) {
        }
    }

    private static OID toOID(org.snmp4j.smi.OID oid) {
        return new OID(oid.toDottedString());
    }

    /**
     * An SNMP error status from a model's exception; a status outside 1-18 becomes the given one.
     */
    private static int errorStatus(MessageException e, int outOfRange) {
        int status = e.getErrorStatus();
        return (status >= 1 && status <= 18) ? status : outOfRange;
    }

    /**
     * One table of the agent as a managed object: its scope is the table's subtree.
     */
    private static class TableObject implements GenericManagedObject {

        private TableModel model;
        private org.snmp4j.smi.OID tableOID;
        private MOScope scope;

        TableObject(Table table) {
            model = table.getModel();
            tableOID = new org.snmp4j.smi.OID(table.getOID());
            scope = new DefaultMOScope(tableOID, true, tableOID.nextPeer(), false);
        }

        public MOScope getScope() {
            return scope;
        }

        /**
         * The first instance after from that has a value, or null. A request before the first
         * column starts at column 1 of the entry.
         */
        private VariableBinding nextInstance(org.snmp4j.smi.OID from) throws MessageException {
            org.snmp4j.smi.OID firstColumn = new org.snmp4j.smi.OID(tableOID).append(1).append(1);
            String next = model.calculateNext(toOID(
                    (from.compareTo(firstColumn) < 0) ? firstColumn : from).toString());
            while (next != null) {
                Var value = model.getValueAt(new OID(next));
                if (value != null) {
                    return new VariableBinding(new org.snmp4j.smi.OID(next), value.toVariable());
                }
                next = model.calculateNext(next);
            }
            return null;
        }

        /**
         * A table whose rows cannot be read is passed over by a walk.
         */
        public org.snmp4j.smi.OID find(MOScope range) {
            try {
                VariableBinding next = nextInstance(range.getLowerBound());
                return (next != null && range.covers(next.getOid())) ? next.getOid() : null;
            } catch (MessageException e) {
                return null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public void get(SubRequest<?> request) {
            VariableBinding binding = request.getVariableBinding();
            try {
                Var value = model.getValueAt(toOID(binding.getOid()));
                binding.setVariable((value == null) ? Null.noSuchInstance : value.toVariable());
            } catch (MessageException e) {
                int status = e.getErrorStatus();
                if (status >= 1 && status <= 18) {
                    request.setErrorStatus(status);
                } else {
                    binding.setVariable(Null.noSuchInstance);
                }
            } catch (RuntimeException e) {
                request.setErrorStatus(PDU.genErr);
            }
            request.completed();
        }

        public boolean next(SubRequest<?> request) {
            try {
                VariableBinding next = nextInstance(request.getScope().getLowerBound());
                if (next == null || !request.getScope().covers(next.getOid())) {
                    return false;
                }
                request.getVariableBinding().setOid(next.getOid());
                request.getVariableBinding().setVariable(next.getVariable());
            } catch (MessageException e) {
                request.setErrorStatus(errorStatus(e, PDU.genErr));
            } catch (RuntimeException e) {
                request.setErrorStatus(PDU.genErr);
            }
            request.completed();
            return true;
        }

        /**
         * The value is written here, so a refusal is answered in this phase; undo puts the old one
         * back.
         */
        public void prepare(SubRequest<?> request) {
            VariableBinding binding = request.getVariableBinding();
            try {
                request.setUndoValue(model.setValueAt(toOID(binding.getOid()),
                                                      Var.wrap(binding.getVariable())));
            } catch (MessageException e) {
                request.setErrorStatus(errorStatus(e, PDU.noCreation));
            } catch (RuntimeException e) {
                request.setErrorStatus(PDU.genErr);
            }
            request.completed();
        }

        public void commit(SubRequest<?> request) {
            request.completed();
        }

        public void undo(SubRequest<?> request) {
            try {
                model.setValueAt(toOID(request.getVariableBinding().getOid()),
                                 (Var) request.getUndoValue());
            } catch (MessageException e) {
                request.setErrorStatus(PDU.undoFailed);
            }
            request.completed();
        }

        public void cleanup(SubRequest<?> request) {
            request.setUndoValue(null);
            request.getStatus().setPhaseComplete(true);
        }
    }

    /**
     * Community-based access: the read community may read, the write community may read and
     * write. A request with any other community is dropped.
     */
    private static class CommunityAccess implements VACM, CoexistenceInfoProvider {

        private OctetString engineID;
        private OctetString readCommunity;
        private OctetString writeCommunity;

        CommunityAccess(OctetString engineID, String readCommunity, String writeCommunity) {
            this.engineID = engineID;
            this.readCommunity = new OctetString(readCommunity);
            this.writeCommunity = new OctetString(writeCommunity);
        }

        public CoexistenceInfo[] getCoexistenceInfo(OctetString community) {
            if (!readCommunity.equals(community) && !writeCommunity.equals(community)) {
                return null;
            }
            CoexistenceInfo info = new CoexistenceInfo(community, engineID, null);
            info.setMaxMessageSize(65535);
            return new CoexistenceInfo[] {info};
        }

        public OctetString getCommunity(OctetString securityName, OctetString contextEngineID,
                                        OctetString contextName) {
            return securityName;
        }

        public boolean passesFilter(Address address, CoexistenceInfo info) {
            return true;
        }

        public OctetString getViewName(OctetString context, OctetString securityName,
                                       int securityModel, int securityLevel, int viewType) {
            if (writeCommunity.equals(securityName)) {
                return writeCommunity;
            }
            if (readCommunity.equals(securityName) && viewType != VIEW_WRITE) {
                return readCommunity;
            }
            return null;
        }

        public int isAccessAllowed(OctetString context, OctetString securityName, int securityModel,
                                   int securityLevel, int viewType, org.snmp4j.smi.OID oid) {
            return (getViewName(context, securityName, securityModel, securityLevel, viewType) != null)
                    ? VACM_OK : VACM_NO_ACCESS_ENTRY;
        }

        public int isAccessAllowed(OctetString viewName, org.snmp4j.smi.OID oid) {
            return VACM_OK;
        }
    }
}
