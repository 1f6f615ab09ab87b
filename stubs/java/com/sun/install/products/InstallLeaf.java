// Stand-in for the install-wizard framework's package leaf: one package of the product tree,
// a set of files taken from a source directory. Installing copies the files (relative paths kept)
// into the install location and records the package in the product registry; uninstalling
// deletes those files again (and the directories left empty) and removes the record (a package
// with neither a record nor a location is not installed here and is passed over).
package com.sun.install.products;

import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.services.RegistryQuery;
import com.sun.wizards.services.RegistryService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InstallLeaf extends InstallComponent {

    private final File source;

    /**
     * @param name the package name
     * @param source the directory holding the package's files
     */
    public InstallLeaf(String name, File source) {
        super(name);
        this.source = source;
    }

    public File getSource() {
        return source;
    }

    /** Version under which the package is recorded: the one of its product. */
    String getRegistryVersion() {
        return (getParent() instanceof Product) ? ((Product) getParent()).getVersion() : "";
    }

    /** Paths of the package's files and directories, relative to the source, parents first. */
    private List<Path> listEntries() throws IOException {
        if (!source.isDirectory()) {
            throw new IOException("Package source not found: " + source);
        }
        final Path root = source.toPath();
        try (Stream<Path> s = Files.walk(root)) {
            return s.map(root::relativize).filter(p -> !p.toString().isEmpty())
                    .sorted().collect(Collectors.toList());
        }
    }

    protected void doInstall() throws Exception {
        String location = getInstallLocation();
        if (location == null) {
            throw new IOException("No install location for " + this);
        }
        Path target = new File(location).toPath();
        Files.createDirectories(target);
        List<Path> entries = listEntries();
        for (Path rel : entries) {
            Path from = source.toPath().resolve(rel);
            Path to = target.resolve(rel.toString());
            if (Files.isDirectory(from)) {
                Files.createDirectories(to);
            } else {
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING,
                           StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        RegistryService rs = new RegistryService();
        rs.registerComponent(new ComponentDescription(getName(), getRegistryVersion(),
                                                      target.toFile().getAbsolutePath()));
        log("install.logfile", "Installed " + this + " (" + entries.size() + " entries) into " + target);
    }

    protected void doUninstall() throws Exception {
        RegistryService rs = new RegistryService();
        RegistryQuery query = new RegistryQuery();
        query.setUniqueName(getName());
        query.setVersion(getRegistryVersion());
        ComponentDescription cd = rs.getComponent(query);
        // The location recorded at install time wins over the current one.
        String location = (cd != null) ? cd.getLocation() : getInstallLocation();
        if (location == null) {
            // neither recorded nor given a place: the package is not installed on this machine
            log("uninstall.logfile", "Not installed: " + this);
            return;
        }
        Path target = new File(location).toPath();
        List<Path> entries = new ArrayList<>(listEntries());
        Collections.reverse(entries);   // children before their directories
        for (Path rel : entries) {
            Path to = target.resolve(rel.toString());
            File f = to.toFile();
            if (f.isDirectory()) {
                String[] left = f.list();
                if (left != null && left.length == 0) {
                    f.delete();
                }
            } else {
                Files.deleteIfExists(to);
            }
        }
        if (cd != null) {
            rs.unregisterComponent(cd);
        }
        log("uninstall.logfile", "Uninstalled " + this + " from " + target);
    }
}
