// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the parsed ad response of a context; it holds no ads here.
package tv.freewheel.ad;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdResponse {
    AdResponse() {
    }

    public List<Ad> getAds() {
        return Collections.emptyList();
    }

    public static class Ad {
        private Ad() {
        }

        public List<Creative> getCreatives() {
            return Collections.emptyList();
        }
    }

    public static class Creative {
        private Creative() {
        }

        public Map<String, String> getParameters() {
            return Collections.emptyMap();
        }
    }
}
