package unnamed;

/**
 * Static holder for the shared client settings instance.
 */
public class SettingsHolder {
        private static ClientSettings instance;

        /**
         * Null until setInstance has been called.
         */
        public static ClientSettings getInstance() {
		return instance;
        }

        public static void setInstance(ClientSettings s) {
		instance = s;
        }
}
