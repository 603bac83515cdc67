/*
 * convertDataToString wraps a byte[] reply in a stream and parses it with this task as the
 * NodeChecker. selectNode builds the element tree as tags open, and checkNodeReverse keeps the
 * element it is given in root, which the conversion then reads as the books element. Its
 * attributes and each book child become a BookProgress that replaces the task's data. Any parse or
 * read failure instead clears the data and sets mode 1 with code 10012.
 */
package com.netease.pris.sync;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.NodeChecker;
import com.netease.pris.protocol.OpdsContentHandler;
import com.netease.xml.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the book service's order replies (purchase check, price, buy) into a BookProgress:
 * <books result count balance paid><book id price dprice result/>...</books>. A result other
 * than 0 turns the reply into an error carrying the BookProgress.
 */
class BookLoadTask extends RequestTask implements NodeChecker {
    XmlElement root;

    BookLoadTask(BookTransaction transaction, PendingTask owner, Object data, int mode, int code) {
        super(owner, data, mode, code);
    }

    BookLoadTask(BookTransaction transaction, Vector owners, Object data, int mode, int code) {
        super(owners, data, mode, code);
    }

    @Override
    public void convertDataToString() {
        Object data = getData();
        if (data instanceof byte[]) {
            data = new ByteArrayInputStream((byte[]) data);
        }
        // When isFailureMode() is false, or the data is neither bytes nor a stream, the data is
        // left as it was.
        if (isFailureMode() && data instanceof InputStream) {
            try {
                new OpdsContentHandler(this).parse((InputStream) data);
                // Absent attributes read as 0.
                BookProgress bp = new BookProgress(root.getInt("result", 0), root.getInt("count", 0),
                        root.getInt("balance", 0), root.getInt("paid", 0));
                java.util.List books = root.getChildren("book");
                // getChildren may return null, in which case the loop runs zero times.
                for (Iterator it = books == null ? null : books.iterator(); it != null && it.hasNext();) {
                    XmlElement book = (XmlElement) it.next();
                    bp.put(book.getAttributeValue("id", ""), book.getInt("price", 0),
                            book.getInt("dprice", 0), book.getInt("result", 0));
                }
                setData(bp);
                // The BookProgress stays as data on this path too, so a result of 3 gives mode 1
                // with the code unchanged and the pay details still readable.
                if (bp.getCurrentIndex() != 0) {
                    setModeAndCode(1, getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                setData(null);
                setModeAndCode(1, 10012);
            }
        }
    }

    @Override
    public XmlElement selectNode(XmlElement parent, String name, int depth) {
        return parent == null ? new XmlElement(name) : parent.addEmptyChild(name);
    }

    @Override
    public boolean checkNode(XmlElement e) {
        return false;
    }

    @Override
    public boolean checkNodePair(XmlElement parent, XmlElement e, int depth) {
        return false;
    }

    @Override
    public boolean checkNodeReverse(XmlElement e) {
        // Every call overwrites root, so after the parse it holds the last element passed here.
        root = e;
        return false;
    }

    @Override
    public boolean checkNodePairReverse(XmlElement parent, XmlElement e, int depth) {
        return false;
    }
}
