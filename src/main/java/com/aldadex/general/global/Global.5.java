package com.aldadex.general.global;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Application object that caches the user's favorites, notes, documents and pending-update IDs.
 * Each field stays null until first use and is then read from its own file as one serialized Java
 * object. Every public method holds the instance lock, so loads and rewrites never interleave.
 */
public class Global extends MultiDexApplication {

    //Liste von NotizObjekten
    private ArrayList<Note> noteList;
    /**
     * Attender favorites, one list per organisation key.
     */
    private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;

    /**
     * Author favorites held as IDs; names are resolved only when the list is requested.
     */
    private ArrayList<Integer> authorsFavoriteList;

    private ArrayList<ExhibitorObject> exhibitorFavoritesList;
    private ArrayList<Diagnose> diagnosesFavoriteList;

    /**
     * Maps a questionnaire ID to whether it is free form; each entry marks an unconference still
     * to upload.
     */
    private HashMap<String,Boolean> notUploadedUnconferenceMap;
    /**
     * Entries carry an event ID, a timestamp and an added flag; only entries with the flag set
     * count as favorites.
     */
    private ArrayList<Holder> favoritesList;
    private HashSet<Integer> updatedSchemeIDs;
    private HashSet<Integer> updatedAuthorIDs;
    private HashSet<String> updatedExhibitorIDs;
    private HashSet<String> updatedExhibitorIDsWithLogo;


    private ArrayList<Presentation> myDocumentsList;


    /**
     * Toggles a diagnosis. The file is reread on every call, a failed read starts from an empty
     * list, and the whole list is written back as one object. Removal and membership use
     * Diagnose's equals.
     */
    public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose diagnose){
            ArrayList<Diagnose> diagnosesList;
            try {
                FileInputStream fisDiagnoseFavorites = getFileInputStream("diagnosesFavorites.txt");
                ObjectInputStream oisDiagnoseFavorites = new ObjectInputStream(fisDiagnoseFavorites);
                diagnosesList = (ArrayList<Diagnose>) oisDiagnoseFavorites.readObject();
                oisDiagnoseFavorites.close();
            } catch (IOException e) {
                diagnosesList = new ArrayList<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                diagnosesList = new ArrayList<>();
                e.printStackTrace();
            }

            // Membership is decided on the cached list, which the first call loads from the same
            // file. The assignment below then makes the freshly written list the cache.
            if (diagnoseIsInFavorites(diagnose)) {
                diagnosesList.remove(diagnose);
            } else {
                if (diagnosesList.contains(diagnose)) {
                    diagnosesList.add(diagnose);
                } else {
                    diagnosesList.add(diagnose);
                }
            }
            diagnosesFavoriteList = diagnosesList;
            try {
                FileOutputStream fileOutputStream = getFileOutputStream("diagnosesFavorites.txt");
                ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
                oosFavorites.writeObject(diagnosesList);
                oosFavorites.flush();
                oosFavorites.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

    }

    /**
     * Toggles an exhibitor the same way as diagnoses, keyed by ExhibitorObject's equals, and
     * rewrites exhibitorsFavorites.txt with the full list.
     */
    public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exhibitorObject) {
        ArrayList<ExhibitorObject> exhibitorList = null;
        try {
            FileInputStream fisNoteList = getFileInputStream("exhibitorsFavorites.txt");
            ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
            exhibitorList = (ArrayList<ExhibitorObject>) oisFavorites.readObject();
            oisFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (exhibitorIsInFavorites(exhibitorObject)) {
            exhibitorList.remove(exhibitorObject);
        } else {
            exhibitorList.add(exhibitorObject);
        }
        // Keeps the cache in step with the file so exhibitorIsInFavorites sees the change without
        // rereading.
        exhibitorFavoritesList = exhibitorList;
        try {
            FileOutputStream fileOutputStream = getFileOutputStream("exhibitorsFavorites.txt");

            ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
            oosFavorites.writeObject(exhibitorList);
            oosFavorites.flush();
            oosFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    /**
     * Saves, replaces or deletes the note for one item, then writes the complete list to
     * notes.txt.
     */
    public synchronized void addOrDeleteNoteToNoteList(Note note){
        ArrayList<Note> noteList = null;
        try {
            FileInputStream fisNoteList = getFileInputStream("notes.txt");
            ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
            noteList = (ArrayList<Note>) oisFavorites.readObject();
            oisFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Lookup relies on Note equality matching by the referenced item rather than by text, as
        // the empty-text probe notes in the getters show. Empty text deletes an existing note and
        // non-empty text replaces it. For example, [A "x"] saved as A "y" becomes [A "y"], and
        // that note moves to the end of the list.
        if (noteList.contains(note)){
            if(note.getNoteText().equals("")) {
                noteList.remove(note);
            }else{
                noteList.remove(note);
                noteList.add(note);
            }
        }else{
            // A new note with empty text is not stored, but the file is still rewritten below.
            if (!note.getNoteText().equals(""))noteList.add(note);
        }
        this.noteList = noteList;
        try {
            FileOutputStream fileOutputStream = getFileOutputStream("notes.txt");

            ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
            oosFavorites.writeObject(this.noteList);
            oosFavorites.flush();
            oosFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    //Methode um zu protokollieren, dass bestimmte Unkonferenzen hochgeladen werden müssen
    public void addUploadToUnconference(String questionareID, boolean isFreeForm){
        synchronized (this){
            //Ladet die Map, wenn dies noch nicht gemacht wurde
            if (notUploadedUnconferenceMap==null) {
                try {
                    FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // A repeated questionnaire ID overwrites its stored isFreeForm flag rather than adding
            // a second entry.
            notUploadedUnconferenceMap.put(questionareID,isFreeForm);
            //speichert die Map
            for(String id:notUploadedUnconferenceMap.keySet()){
                try {
                    FileOutputStream fof = getFileOutputStream("notUploadedUnconferenceMap.txt");

                    ObjectOutputStream oos = new ObjectOutputStream(fof);
                    oos.writeObject(notUploadedUnconferenceMap);
                    oos.flush();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removing an ID that is not present leaves the map unchanged but still rewrites the file. A
     * failed read starts from an empty map.
     */
    public synchronized void removeUploadToUnconference(String questionareID){
        //Ladet die Map, wenn dies noch nicht gemacht wurde
        if (notUploadedUnconferenceMap==null) {
            try {
                FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                notUploadedUnconferenceMap=new HashMap<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                notUploadedUnconferenceMap=new HashMap<>();
                e.printStackTrace();
            }
        }
        // entfernt diejenige Konferenz, die nicht mehr hochgeladen werden soll
        notUploadedUnconferenceMap.remove(questionareID);
        //speichert die Map
        try {
            FileOutputStream fof = getFileOutputStream("notUploadedUnconferenceMap.txt");
            ObjectOutputStream oos = new ObjectOutputStream(fof);
            oos.writeObject(notUploadedUnconferenceMap);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached map itself, not a copy. A caller's changes reach the cache at once, but
     * reach the file only when the next add or remove rewrites the whole map.
     */
    public synchronized HashMap<String,Boolean> getNotUploadedUnconference(){
        //Ladet die Map, wenn dies noch nicht gemacht wurde
        if (notUploadedUnconferenceMap==null) {
            try {
                FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return notUploadedUnconferenceMap;
    }

    public synchronized boolean pdfIsInFavorites(PdfObject pdfObject) {
        loadFavoritesList();
        // ArrayList.indexOf calls pdfObject.equals on each Holder, so a match depends on
        // PdfObject's equals recognising a Holder. An entry that is found but whose isAdded flag
        // is false still counts as not a favorite.
        int index = favoritesList.indexOf(pdfObject);
        return index != -1 && favoritesList.get(index).isAdded();
    }

    /**
     * Same one-time load for exhibitorsFavorites.txt, with an empty list on failure.
     */
    public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exhibitorObject) {
        if (exhibitorFavoritesList == null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("exhibitorsFavorites.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<ExhibitorObject> exhibitorObjectList = (ArrayList<ExhibitorObject>) oisFavorites.readObject();
                oisFavorites.close();
                exhibitorFavoritesList = exhibitorObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
        }

        return exhibitorFavoritesList.contains(exhibitorObject);
    }

    /**
     * Loads diagnosesFavorites.txt into the cache on first use; a failed read caches an empty
     * list.
     */
    public synchronized boolean diagnoseIsInFavorites(Diagnose diagnose){
        if (diagnosesFavoriteList == null) {
            try {
                FileInputStream fisDiagnoseFavorites = getFileInputStream("diagnosesFavorites.txt");
                ObjectInputStream oisDiagnoseFavorites = new ObjectInputStream(fisDiagnoseFavorites);
                ArrayList<Diagnose> diagnosesObjectList = (ArrayList<Diagnose>) oisDiagnoseFavorites.readObject();
                oisDiagnoseFavorites.close();
                diagnosesFavoriteList = diagnosesObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            }
        }
        if (diagnosesFavoriteList.contains(diagnose)){
            return  diagnosesFavoriteList.contains(diagnose);
        }else{
            return false;
        }
    }

    public synchronized boolean noteIsInNotes(Note note){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return noteList.contains(note);
    }

    public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdfObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                fisNoteList.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (noteList!=null){
            // The probe note carries empty text, and indexOf finds the stored note for this PDF
            // whatever its text.
            Note tempNote = new Note(pdfObject,"");
            int index = noteList.indexOf(tempNote);
            if (index!=-1){
                return noteList.get(index);
            }
            return null;
        }
        return null;
    }

    public synchronized Note getNoteFromNoteListWithNO(NameObject nameObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        Note tempNote = new Note(nameObject,"");
        int index = noteList.indexOf(tempNote);
        if (index!=-1){
            return noteList.get(index);
        }
        return null;
    }

    public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject exhibitorObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        Note tempNote = new Note(exhibitorObject,"");
        int index = noteList.indexOf(tempNote);
        if (index!=-1){
            return noteList.get(index);
        }
        return null;
    }


   /**
    * Reads favorites.txt only while the cache is null; later calls reuse the list. Java monitors
    * are reentrant, so calls from synchronized methods do not block on this nested lock.
    */
   private void loadFavoritesList() {
        synchronized (this) {
            if (favoritesList == null) {
                ArrayList<Holder> holderList = new ArrayList<>();
                try {
                    FileInputStream fis = getFileInputStream("favorites.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    Object readObject = ois.readObject();
                    if (readObject.getClass().equals(holderList.getClass())){
                        holderList = (ArrayList<Holder>) readObject;
                    }else{
                        // sonst enthält die Datei PdfObjects, die in Holder umgewandelt werden
                        for (PdfObject pdfObject:(ArrayList<PdfObject>)readObject){
                            holderList.add(new Holder(pdfObject.getId(),System.currentTimeMillis(),true));
                        }
                    }
                    ois.close();
                    // Assigned only after the whole file has been read, so an IOException midway
                    // falls to the catch blocks, which cache an empty list.
                    favoritesList = holderList;
                } catch (IOException e) {
                    e.printStackTrace();
                    favoritesList = new ArrayList<>();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    favoritesList = new ArrayList<>();
                }
            }
        }
    }

    /**
     * Writes the complete cached favorites list, including entries whose isAdded flag is false.
     */
    private synchronized void writeFavoritesList() {
        try {
            FileOutputStream fof = getFileOutputStream("favorites.txt");

            ObjectOutputStream oos = new ObjectOutputStream(fof);
            oos.writeObject(favoritesList);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new list, in stored order, of the events for entries marked added. Entries whose
     * ID getEventWithId cannot resolve are skipped.
     */
    public ArrayList<PdfObject> getFavoritesList() {
        synchronized (this) {
            loadFavoritesList();
            ArrayList<PdfObject> pdfObjectList = new ArrayList<>();
            for (Holder holder:favoritesList){
                if (holder.isAdded()){
                    PdfObject pdfObject = getEventWithId(holder.getEventId());
                    if (pdfObject!=null){
                        pdfObjectList.add(pdfObject);
                    }
                }
            }
            return pdfObjectList;
        }
    }

    public ArrayList<NameObject> getAuthorFavoritesList(){
        synchronized (this) {
            // This local list hides the favoritesList field; it holds authors, not PDF favorites.
            ArrayList<NameObject> favoritesList = new ArrayList<>();
            if (authorsFavoriteList==null){
                try {
                    FileInputStream fis = getFileInputStream("authorFavorites.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    ArrayList<Integer> favList = (ArrayList<Integer>) ois.readObject();
                    ois.close();
                    authorsFavoriteList=favList;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }

            // Favorites are stored as author IDs and resolved through Helper.getNameObjectWithId.
            // IDs that resolve to null are left out of the result but stay in the stored list.
            for (Integer i:authorsFavoriteList){
                NameObject nameObject = Helper.getNameObjectWithId(i);

                if (nameObject!=null) {
                    favoritesList.add(nameObject);
                }
            }
            return favoritesList;
        }

    }

    public synchronized ArrayList<NameObject> getAttenderFavoritesList(String organisationKey){
        if (attendersFavoriteMap==null){
            try {
                FileInputStream fis = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String,ArrayList<NameObject>>)ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ArrayList<NameObject> nameObjectList = attendersFavoriteMap.get(organisationKey);
        // For an unknown organisation key a fresh empty list is returned and not put into the map,
        // so adding to it changes nothing stored. A known key returns the stored list itself.
        if (nameObjectList==null){
            return new ArrayList<>();
        }else{
            return nameObjectList;
        }
    }

    public synchronized ArrayList<Note> getNoteList(){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Adds the general note, titled from R.string.note_general, to the cached list when no
        // equal note exists, so repeated calls add it only once. It is not written to notes.txt
        // here. addOrDeleteNoteToNoteList rebuilds the cache from the file, so the note is present
        // again only after the next call to this method.
        Note note = new Note("-1","",getString(R.string.note_general));
        if (!noteList.contains(note)){
            noteList.add(note);
        }
        return noteList;
    }

    /**
     * Returns the cached list itself. A failed read caches an empty list, so the file is not read
     * again.
     */
    public synchronized ArrayList<Presentation> getMyDocumentsList(){
        if (myDocumentsList==null){
            try {
                FileInputStream fis = getFileInputStream("myDocuments.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList<Presentation> presentationArrayList = (ArrayList<Presentation>)ois.readObject();
                ois.close();
                myDocumentsList = presentationArrayList;
            } catch (IOException e) {
                e.printStackTrace();
                myDocumentsList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                myDocumentsList = new ArrayList<>();
            }
            return myDocumentsList;
        }else{
            return myDocumentsList;
        }
    }

    public synchronized void addToMyDocumentsList(Presentation presentation) {
        ArrayList<Presentation> myDocuments = getMyDocumentsList();
        // There is no duplicate check, so adding the same presentation twice stores it twice.
        myDocuments.add(presentation);
        myDocumentsList=myDocuments;
        try {
            FileOutputStream fos = getFileOutputStream("myDocuments.txt");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(myDocumentsList);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Set der Scheme-IDs, die aktualisiert werden müssen
     * @return Set mit allen zum updaten anstehenden IDs
     */
    public synchronized HashSet<Integer> getUpdatedSchemeIDs(){
        // Loaded once. A failed read caches an empty set, and the returned set is the cache
        // itself, so callers' changes stay in memory.
        if (updatedSchemeIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedSchemeIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<Integer> updatedSchemeIDsSet = (HashSet<Integer>)ois.readObject();
                ois.close();
                updatedSchemeIDs = updatedSchemeIDsSet;
            } catch (IOException e) {
                e.printStackTrace();
                updatedSchemeIDs = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedSchemeIDs = new HashSet<>();
            }
            return updatedSchemeIDs;
        }else{
            return updatedSchemeIDs;
        }
    }

    /**
     * Set der Autoren-IDs, die aktualisiert werden müssen
     * @return Set von IDs der zu aktualisierenden Autoren
     */
    public synchronized HashSet<Integer> getUpdatedAuthorIDs(){
        if (updatedAuthorIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedAuthorIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<Integer> updatedAuthorIDsSet = (HashSet<Integer>)ois.readObject();
                ois.close();
                updatedAuthorIDs = updatedAuthorIDsSet;
            } catch (IOException e) {
                e.printStackTrace();
                updatedAuthorIDs = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedAuthorIDs = new HashSet<>();
            }
            return updatedAuthorIDs;
        }else{
            return updatedAuthorIDs;
        }
    }

    /**
     * Set der Exhibitor-IDs, die aktualisiert werden müssen
     * @return Set von IDs welche upgedatet werden müssen
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDs(){

        if (updatedExhibitorIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedExhibitorIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Catching Exception here also turns a ClassCastException from unexpected file
                // content into an empty set. The scheme and author getters catch only IOException
                // and ClassNotFoundException, so a cast failure there propagates to the caller.
                HashSet<String> updatedExhibitorIDsSet = (HashSet<String>)ois.readObject();
                ois.close();
                updatedExhibitorIDs = updatedExhibitorIDsSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDs = new HashSet<>();
            }
            return updatedExhibitorIDs;
        }
        return updatedExhibitorIDs;
    }

    /**
     * Set der Exhibitor-IDs, die samt Logo aktualisiert werden müssen
     * @return Set von IDs welche upgedatet werden müssen
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo(){

        if (updatedExhibitorIDsWithLogo==null){
            try {
                FileInputStream fis = getFileInputStream("updatedExhibitorIDsWithLogo.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<String> updatedExhibitorIDsWithLogoSet = (HashSet<String>)ois.readObject();
                ois.close();
                updatedExhibitorIDsWithLogo = updatedExhibitorIDsWithLogoSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
            return updatedExhibitorIDsWithLogo;
        }
        return updatedExhibitorIDsWithLogo;
    }

    public synchronized boolean authorIsInAuthorList(int authorID){
        if (authorsFavoriteList==null){
            try {
                FileInputStream fis = getFileInputStream("authorFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList<Integer> favList = (ArrayList<Integer>) ois.readObject();
                ois.close();
                authorsFavoriteList=favList;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The int is boxed to Integer, and Integer's equals compares values, so matching never
        // depends on the boxed instance.
        return authorsFavoriteList.contains(authorID);
    }


    public synchronized boolean attenderIsInAttenderList(NameObject nameObject,String organisationKey){
        if (attendersFavoriteMap==null){
            try {
                FileInputStream fis = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String,ArrayList<NameObject>>)ois.readObject();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ArrayList<NameObject> organisationFavoriteList = attendersFavoriteMap.get(organisationKey);
        // An organisation without any stored favorites yields false.
        if (organisationFavoriteList==null){
            return false;
        }
        return organisationFavoriteList.contains(nameObject);
    }

}
