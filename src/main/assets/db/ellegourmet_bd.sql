CREATE TABLE T_DIFICULTAD (_ID INTEGER PRIMARY KEY, DIFICULTAD TEXT);
CREATE TABLE T_TIEMPO (_ID INTEGER PRIMARY KEY, TIEMPO TEXT);
CREATE TABLE T_UNIDADES (_ID INTEGER PRIMARY KEY, UNIDAD TEXT);
CREATE TABLE T_INGREDIENTE (_ID INTEGER PRIMARY KEY, INGREDIENTE TEXT, TIPO INTEGER);
CREATE TABLE T_CATEGORIAS (_id INTEGER PRIMARY KEY, CATEGORIA TEXT, ID_PADRE INTEGER, CATEGORIA_MI_LISTA TEXT);
CREATE TABLE T_RECETAS (_id INTEGER PRIMARY KEY, NOMBRE1 TEXT, CALORIAS INTEGER, NPERSONAS TEXT, DESCRIPCION TEXT, TIEMPO_C INTEGER, DIFICULTAD INTEGER, IMG TEXT, ruta TEXT);
CREATE TABLE T_RECETAS_INGREDIENTES (_ID INTEGER, ID_RECETA INTEGER, cantidad TEXT, ID_UNIDAD INTEGER, orden INTEGER);
CREATE TABLE T_RECETAS_CATEGORIAS (_id INTEGER, ID_RECETA INTEGER);
INSERT INTO T_DIFICULTAD VALUES (1, 'Fácil'), (2, 'Media'), (3, 'Difícil');
INSERT INTO T_TIEMPO VALUES (1, '10 - 20 MIN'), (2, '20 - 40 MIN'), (3, '40 - 60 MIN'), (4, '+  60 MIN');
INSERT INTO T_UNIDADES VALUES (1, '-'), (2, 'g'), (3, 'ml'), (4, 'cucharadas'), (5, 'unidades'), (6, 'dientes'), (7, 'pizca');
INSERT INTO T_INGREDIENTE VALUES
 (1, 'HUEVOS', 1), (2, 'PATATAS', 1), (3, 'CEBOLLA', 1), (4, 'ACEITE DE OLIVA', 1), (5, 'SAL', 2),
 (6, 'TOMATES MADUROS', 1), (7, 'PEPINO', 1), (8, 'PIMIENTO VERDE', 1), (9, 'AJO', 1), (10, 'PAN DEL DÍA ANTERIOR', 1),
 (11, 'VINAGRE DE JEREZ', 1), (12, 'ARROZ BOMBA', 1), (13, 'POLLO', 1), (14, 'JUDÍAS VERDES', 1), (15, 'AZAFRÁN', 2),
 (16, 'CALDO DE POLLO', 1), (17, 'LECHE', 1), (18, 'AZÚCAR', 1), (19, 'CANELA EN RAMA', 2), (20, 'LIMÓN', 1),
 (21, 'MERLUZA', 1), (22, 'HARINA', 1), (23, 'GAMBAS', 1), (24, 'GUINDILLA', 2), (25, 'PEREJIL', 2),
 (26, 'CHAMPIÑONES', 1), (27, 'BERENJENA', 1), (28, 'CALABACÍN', 1), (29, 'QUESO MANCHEGO', 1), (30, 'CHORIZO', 1),
 (31, 'GARBANZOS', 1), (32, 'ESPINACAS', 1), (33, 'PIMENTÓN DE LA VERA', 2);
INSERT INTO T_CATEGORIAS VALUES
 (3, 'Ingrediente principal', 0, ''), (4, 'Preparación', 0, ''), (7, 'Tipo de plato', 0, ''),
 (10, 'Carnes', 3, ''), (11, 'Pescados y mariscos', 3, ''), (12, 'Verduras y hortalizas', 3, ''),
 (13, 'Arroces', 3, ''), (14, 'Huevos', 3, ''), (15, 'Legumbres', 3, ''),
 (20, 'Al horno', 4, ''), (21, 'Frito', 4, ''), (22, 'Guiso', 4, ''), (23, 'Sin cocción', 4, ''), (24, 'Salteado', 4, ''),
 (82, 'Aperitivo', 7, 'Aperitivos'), (83, 'Primero', 7, 'Primeros platos'), (84, 'Segundo', 7, 'Segundos platos'),
 (85, 'Postre', 7, 'Postres');
INSERT INTO T_RECETAS VALUES
 (1, 'TORTILLA DE PATATAS', 520, '4', '1. Pela las patatas y córtalas en láminas finas. Pica la cebolla. 2. Fríe las patatas y la cebolla a fuego lento en abundante aceite hasta que estén tiernas. 3. Bate los huevos con sal, mezcla con las patatas escurridas y cuaja la tortilla por ambos lados.', 2, 2, 'tortilla', 'http://www.recetas.example/gourmet/tortilla-de-patatas'),
 (2, 'GAZPACHO ANDALUZ', 180, '4', '1. Trocea los tomates, el pepino, el pimiento y el ajo. 2. Tritura todo con el pan remojado, el aceite, el vinagre y la sal. 3. Cuela y sirve muy frío.', 1, 1, 'gazpacho', 'http://www.recetas.example/gourmet/gazpacho-andaluz'),
 (3, 'PAELLA DE POLLO', 610, '6', '1. Dora el pollo troceado en la paellera con aceite. 2. Añade las judías verdes y el tomate rallado y sofríe. 3. Incorpora el caldo caliente con el azafrán y el arroz, y cuece 18 minutos sin remover.', 3, 3, 'paella', 'http://www.recetas.example/gourmet/paella-de-pollo'),
 (4, 'ARROZ CON LECHE', 330, '4', '1. Cuece el arroz en la leche con la canela y la piel de limón a fuego suave. 2. Remueve a menudo durante 40 minutos. 3. Añade el azúcar, deja enfriar y espolvorea canela.', 3, 1, 'arrozleche', 'http://www.recetas.example/gourmet/arroz-con-leche'),
 (5, 'MERLUZA A LA ROMANA', 410, '4', '1. Sala los lomos de merluza. 2. Pásalos por harina y huevo batido. 3. Fríelos en aceite caliente hasta que estén dorados.', 1, 1, 'merluza', 'http://www.recetas.example/gourmet/merluza-a-la-romana'),
 (6, 'GAMBAS AL AJILLO', 290, '2', '1. Lamina los ajos y trocea la guindilla. 2. Calienta el aceite en una cazuela de barro con el ajo y la guindilla. 3. Añade las gambas peladas, sala y espolvorea perejil.', 1, 1, 'gambas', 'http://www.recetas.example/gourmet/gambas-al-ajillo'),
 (7, 'CHAMPIÑONES RELLENOS', 150, '4', '1. Quita los pies a los champiñones y pícalos con el ajo y el perejil. 2. Rellena los sombreros con la mezcla y el queso. 3. Hornea 15 minutos a 200 grados.', 2, 1, 'champis', 'http://www.recetas.example/gourmet/champinones-rellenos'),
 (8, 'PISTO MANCHEGO', 240, '4', '1. Pica la cebolla, el pimiento, el calabacín y la berenjena. 2. Póchalos por orden en aceite. 3. Añade el tomate y deja guisar 30 minutos; sirve con un huevo frito.', 3, 2, 'pisto', 'http://www.recetas.example/gourmet/pisto-manchego'),
 (9, 'GARBANZOS CON ESPINACAS', 380, '4', '1. Sofríe el ajo y el pan en aceite y macháquelos con el pimentón. 2. Rehoga las espinacas. 3. Añade los garbanzos cocidos y el majado, y guisa 10 minutos.', 4, 2, 'garbanzos', 'http://www.recetas.example/gourmet/garbanzos-con-espinacas'),
 (10, 'HUEVOS ROTOS CON CHORIZO', 560, '2', '1. Fríe las patatas cortadas en bastones. 2. Dora el chorizo en la misma sartén. 3. Fríe los huevos, ponlos sobre las patatas y rómpelos al servir.', 2, 1, 'huevosrotos', 'http://www.recetas.example/gourmet/huevos-rotos-con-chorizo');
INSERT INTO T_RECETAS_INGREDIENTES VALUES
 (2, 1, '500', 2, 1), (1, 1, '6', 5, 2), (3, 1, '1', 5, 3), (4, 1, '200', 3, 4), (5, 1, '-', 7, 5),
 (6, 2, '1000', 2, 1), (7, 2, '1', 5, 2), (8, 2, '1', 5, 3), (9, 2, '1', 6, 4), (10, 2, '50', 2, 5), (4, 2, '4', 4, 6), (11, 2, '2', 4, 7), (5, 2, '-', 7, 8),
 (13, 3, '800', 2, 1), (14, 3, '200', 2, 2), (6, 3, '2', 5, 3), (12, 3, '400', 2, 4), (16, 3, '1200', 3, 5), (15, 3, '-', 7, 6), (4, 3, '6', 4, 7),
 (12, 4, '150', 2, 1), (17, 4, '1000', 3, 2), (18, 4, '150', 2, 3), (19, 4, '1', 5, 4), (20, 4, '1', 5, 5),
 (21, 5, '600', 2, 1), (22, 5, '100', 2, 2), (1, 5, '2', 5, 3), (4, 5, '250', 3, 4), (5, 5, '-', 7, 5),
 (23, 6, '400', 2, 1), (9, 6, '4', 6, 2), (24, 6, '1', 5, 3), (4, 6, '100', 3, 4), (25, 6, '-', 1, 5),
 (26, 7, '12', 5, 1), (9, 7, '2', 6, 2), (25, 7, '-', 1, 3), (29, 7, '80', 2, 4),
 (3, 8, '1', 5, 1), (8, 8, '2', 5, 2), (28, 8, '1', 5, 3), (27, 8, '1', 5, 4), (6, 8, '4', 5, 5), (1, 8, '4', 5, 6), (4, 8, '6', 4, 7),
 (31, 9, '400', 2, 1), (32, 9, '300', 2, 2), (9, 9, '3', 6, 3), (10, 9, '40', 2, 4), (33, 9, '1', 4, 5),
 (2, 10, '400', 2, 1), (30, 10, '150', 2, 2), (1, 10, '4', 5, 3), (4, 10, '300', 3, 4);
INSERT INTO T_RECETAS_CATEGORIAS VALUES
 (14, 1), (21, 1), (83, 1),
 (12, 2), (23, 2), (83, 2),
 (13, 3), (10, 3), (22, 3), (84, 3),
 (13, 4), (22, 4), (85, 4),
 (11, 5), (21, 5), (84, 5),
 (11, 6), (24, 6), (82, 6),
 (12, 7), (20, 7), (82, 7),
 (12, 8), (22, 8), (83, 8),
 (15, 9), (22, 9), (83, 9),
 (14, 10), (10, 10), (21, 10), (84, 10);
