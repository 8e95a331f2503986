package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Looks up the can of the target node's owner, asks a service (request 10016) for connection
 * details, and builds a LabClient from the reply.
 */
public class ConnectionObtainerImpl implements ConnectionObtainer {
	
	/**
	 * Shared by all instances. It stays null until setLocalAddress runs and is passed as-is to
	 * every LabClient.
	 */
	private static String localAddress = null;
	
	public static void setLocalAddress(String localAddress_in){
		localAddress = localAddress_in;
	}
	
	/**
	 * Return the id of the can that the destination node is in: its owner's can.
	 * @param targetNodeId
	 * @return the can id, or -1 if the node is unknown or is this node
	 */
	private int getNodeConnectionId(int targetNodeId){
		GroupNode destNodeData = DeviceManager.getUserInstance().getNodes().getNodeById(targetNodeId);
		if(destNodeData==null){
			System.out.println("   Could not get destNodeData for global="+targetNodeId+" local="+targetNodeId+" (returning null)");
			return -1; // Never found a connection
		}else{
			System.out.println("   Got destNodeData for id="+targetNodeId);
		}
		// The node's own id also yields -1, so no connection to itself is ever requested.
		if(destNodeData.getNodeId() == DeviceManager.getNodeId()){
			// Don't try to send messages to ourselves
			System.out.println("   ConnectionObtainer returning null for self: "+targetNodeId);
			return -1;
		}
		// The user table keeps a user's can id in groupId.
		return destNodeData.getOwner().getGroupId();
	}
	
	/***
	 * Return a connection to the specified device (destination taggedId).
	 * 
	 * Requests the connection info for the destination node and builds a LabClient from it.
	 * 
	 * @param connectMessageId
	 * @param taggedDestId
	 * @return the connection, or null if none could be obtained
	 */
	public LabClient obtainConnection(long connectMessageId, long taggedDestId) {
		System.out.println("CONNECTION OBTAINER: "+connectMessageId+", "+taggedDestId);
		
		// The cast keeps only the low 32 bits of the payload.
		int nodeId = (int)TaggedId.getPayload(taggedDestId); 
		int nodeConnectionId = getNodeConnectionId(nodeId);
		
		// -1 covers both an unknown node and this node.
		if(nodeConnectionId == -1){ // Could not get a connection for the specified node id
			return null;
		}
		
		Message msg = MessageFactory.createRequestMessage(10016L);
		int fromNode = DeviceManager.getNodeId();
		// The destination sent is the owner's can id, not the node id.
		int destNode = nodeConnectionId;
		int fromUser = DeviceManager.getUserId();
		msg.addParameterInt(fromNode);
		msg.addParameterInt(destNode);
		msg.addParameterInt(fromUser);
		PendingCall call = CallFactory.newCall(connectMessageId, 10016L, msg);
		
		CallRunner callRunner = new CallRunner();
		Message outputMsg = null;
		try {
			int timeout = 20000;
			System.out.println("   ConnectionObtainer: Getting output message ");
			// Exceptions are only logged. outputMsg then stays null, and the check below returns
			// null.
			outputMsg = callRunner.callSingle(call, 42L, timeout);
			System.out.println("   ConnectionObtainer: Got output message ok: "+(outputMsg!=null));
		} catch (Exception e) {
			System.out.println("   ConnectionObtainer: Exception in calling service to get connection info: "+e);
			e.printStackTrace();
		} 
		// Now examine outputMsg for information
		if(outputMsg==null || outputMsg.getMessageType()==2){
			System.out.println("   ConnectionObtainer: Exception type of message returned (ABORTING)");
			return null;
		}
		
		// Reply parameters are read by position, 1 through 5.
		int authCode = outputMsg.getParameterInt(1);
		int keyID = outputMsg.getParameterInt(2);
		String csIpAddress = outputMsg.getParameterString(3);
		int csPort = outputMsg.getParameterInt(4);
		int connectionID = outputMsg.getParameterInt(5);
		
		int lcPort = -1;
		// The auth code is kept out of the log on purpose.
		System.out.println("   ConnectionObtainer: Good results: authCode    : (hidden)");
		System.out.println("   ConnectionObtainer: Good results: keyID       : "+keyID);
		System.out.println("   ConnectionObtainer: Good results: csIpAddress : "+csIpAddress);
		System.out.println("   ConnectionObtainer: Good results: csPort      : "+csPort);
		System.out.println("   ConnectionObtainer: Good results: connectionID: "+connectionID);

		return new LabClient(localAddress, csIpAddress, csPort, connectionID, lcPort, nodeConnectionId, authCode, keyID);
		
	}

}
