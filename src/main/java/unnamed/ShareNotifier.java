package unnamed;

/**
 * Tells a person that an item was shared with them: a note (delivered by the service, and by
 * e-mail) like NoteManager.sendGrantNote's, sent before the grant exists, so it names the item
 * but no grant.
 */
public class ShareNotifier
{
	public static void sendShareEmail(Person user, ShareItem device, DeviceManager session)
	{
		String personName = XmlEscaper.escape(DeviceManager.getCurrentUser().getDisplayName());
		String body = UiStrings.formatString(UiStrings.permissionAddedMessage, "PERSON", personName,
				"DEVICE", XmlEscaper.escape(device.getName()));
		String attr = "";
		attr = TaggedText.setInt(attr, NoteManager.DEVICE_ID_KEY, device.getId(), null);
		attr = TaggedText.setString(attr, NoteManager.DEVICE_NAME_KEY, device.getName(), null);
		session.getExtras().createNote(user, 100, 2000, body, attr, 1000);
	}
}
