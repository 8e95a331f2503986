package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Handles service calls routed inside the process, between an initialize and a terminate call.
 */
public interface InternalCallProcessor
{
  void initializeInternalCallProcessor();
  void terminateInternalCallProcessor();

  Message processService (long activityId, long service, Message reply, UpdateListener callback);
}
