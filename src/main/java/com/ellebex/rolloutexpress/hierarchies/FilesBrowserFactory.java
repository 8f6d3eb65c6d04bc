package com.ellebex.rolloutexpress.hierarchies;

import com.sun.n1.sps.plugin.AgentContext;
import com.sun.n1.sps.plugin.browse.Browser;
import com.sun.n1.sps.plugin.browse.BrowserContext;
import com.sun.n1.sps.plugin.browse.BrowserDisplay;
import com.sun.n1.sps.plugin.browse.BrowserFactory;
import com.sun.n1.sps.plugin.browse.BrowserFilter;
import com.sun.n1.sps.plugin.browse.BrowserNode;
import com.sun.n1.sps.plugin.browse.BrowserNodeBase;

import java.io.File;
import java.util.Arrays;

/**
 * The file-system browser (variable browserClass of system#core services), loaded on the agent
 * from the product jar: the files of the agent's host under the context's "root" (default "/"),
 * fetched by absolute path. Directories are containers; files can be checked in, or directories
 * when the context's "directories" is true.
 */
public class FilesBrowserFactory implements BrowserFactory {

    public Browser getBrowser(BrowserContext context, AgentContext agent) {
        String root = context.getVarValue("root");
        return new Files(new File(root == null ? "/" : root).getAbsoluteFile().toPath().normalize().toFile(),
                         "true".equals(context.getVarValue("directories")));
    }

    static final class Files implements Browser, BrowserDisplay {
        private final File mRoot;
        private final boolean mDirectories;

        Files(File root, boolean directories) {
            mRoot = root;
            mDirectories = directories;
        }

        /** The root for no path; null (the loader's noSuchNode) for a path missing or outside the root. */
        public BrowserNode getNode(String path) {
            File f = path == null ? mRoot : new File(path).getAbsoluteFile().toPath().normalize().toFile();
            return f.exists() && f.toPath().startsWith(mRoot.toPath()) ? new Node(f) : null;
        }

        public BrowserFilter[] getAvailableFilters() {
            return new BrowserFilter[0];
        }

        public void setFilterName(String name) {
        }

        public BrowserDisplay getDisplay() {
            return this;
        }

        /** Full names join with "/": a directory ends in one, the root "/" adds none. */
        public String getDelimiter(BrowserNode parent, BrowserNode item) {
            File p = ((Node) parent).mFile;
            boolean root = p.getParentFile() == null;
            return item == null ? (p.isDirectory() && !root ? "/" : "") : (root ? "" : "/");
        }

        public String getDesignator(BrowserNode item) {
            return item.isInterior() && ((Node) item).mFile.getParentFile() != null ? "/" : "";
        }

        public boolean isExportable(BrowserNode item) {
            return item.isInterior() == mDirectories;
        }

        final class Node extends BrowserNodeBase {
            final File mFile;

            Node(File file) {
                mFile = file;
                setAttribute("size", String.valueOf(file.length()));
            }

            public String getLocalName() {
                return mFile.getParentFile() == null ? "/" : mFile.getName();
            }

            public String getResourceFetchString() {
                return mFile.getPath();
            }

            public BrowserNode getParent() {
                return mFile.equals(mRoot) ? null : new Node(mFile.getParentFile());
            }

            public BrowserNode[] getChildren() {
                File[] files = mFile.listFiles();
                if (files == null) {
                    return new BrowserNode[0];
                }
                Arrays.sort(files);
                BrowserNode[] nodes = new BrowserNode[files.length];
                for (int i = 0; i < files.length; i++) {
                    nodes[i] = new Node(files[i]);
                }
                return nodes;
            }

            public boolean isInterior() {
                return mFile.isDirectory();
            }
        }
    }
}
