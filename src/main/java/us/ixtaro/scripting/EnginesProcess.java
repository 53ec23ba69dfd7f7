package us.ixtaro.scripting;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * Run by Engines in a child JVM: prints each JSR-223 engine the class path offers.
 */
public class EnginesProcess {

    public static void main(String[] args) {
        for (ScriptEngineFactory f : new ScriptEngineManager().getEngineFactories()) {
            System.out.println(f.getEngineName() + " " + f.getEngineVersion() + " "
                    + f.getLanguageName() + " " + f.getLanguageVersion() + " " + f.getNames());
        }
    }
}
