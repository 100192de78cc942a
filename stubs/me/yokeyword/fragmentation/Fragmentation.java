// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry
// here), not the library: builder().install() sets up the one global instance; the stand-in has
// no options (stack view, debug) to set.
package me.yokeyword.fragmentation;

public class Fragmentation {

    private static volatile Fragmentation instance;

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                if (instance == null) {
                    instance = new Fragmentation();
                }
                return instance;
            }
        }
    }
}
