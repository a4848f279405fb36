tinyMCE.addI18n({de:{common:{"close":"Schließen","more_colors":"Weitere Farben für Überschriften"}}});
