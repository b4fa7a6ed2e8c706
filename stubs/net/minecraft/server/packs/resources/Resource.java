// Stand-in for the host type net.minecraft.server.packs.resources.Resource (skeleton).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;

public class Resource {
    public BufferedReader m_215508_() throws IOException {
        return null;
    }
}
